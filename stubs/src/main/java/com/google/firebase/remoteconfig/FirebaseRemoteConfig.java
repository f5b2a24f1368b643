/*
 * Hands values from publish() through fetch() and activateFetched() to getString(); fetch ignores
 * its cache expiration, which Firebase honors.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config. publish() plays the console: fetch() brings what is
 * published and fails while nothing is; activateFetched() makes it what getString() answers.
 */
public class FirebaseRemoteConfig {
    static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    static volatile Map<String, String> published = null;

    Map<String, String> fetched = null;
    Map<String, String> active = new HashMap<String, String>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public static void publish(Map<String, String> values) {
        published = values == null ? null : new HashMap<String, String>(values);
    }

    /**
     * Settings are discarded, unlike Firebase, which applies them.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        Map<String, String> values = published;
        if (values == null) {
            return Tasks.forException(new Exception("nothing published"));
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
