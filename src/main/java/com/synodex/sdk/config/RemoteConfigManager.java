/*
 * Lazily creates the single manager and the FirebaseRemoteConfig it shares, through a static
 * field, with FetchTask and FetchCompleteListener. fetchConfig runs the first fetch and starts a
 * 5-minute refresh loop. Every fetch finishes in FetchCompleteListener, which activates the values
 * and hands "adConfig" to the SDK.
 */
package com.synodex.sdk.config;

import com.synodex.sdk.core.FYAdSDK;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.TimeUnit;

public class RemoteConfigManager {
    static RemoteConfigManager instance = null;
    static FirebaseRemoteConfig remoteConfig = null;

    /**
     * synchronized, so concurrent first callers get one instance. instance is assigned before
     * Firebase setup, so if setup throws, later calls return it without retrying the setup.
     */
    public static synchronized RemoteConfigManager getInstance() {
        try {
            if (instance == null) {
                instance = new RemoteConfigManager();

                remoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .build();
                remoteConfig.setConfigSettings(configSettings);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public String getConfigValue(String name) {
        try {
            // Returns null only when the lookup throws.
            return remoteConfig.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void fetchConfig() {
        try {
            remoteConfig.fetch(300L)
                    .addOnCompleteListener(new FetchCompleteListener(this));

            // Each call adds another repeating refresh task, so calling fetchConfig twice runs two
            // refresh loops.
            scheduleRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first refresh comes 300 s after this call, and then 300 s pass between runs.
     */
    public void scheduleRefresh() {
        FYAdSDK.getInstance().executor.scheduleWithFixedDelay(new FetchTask(this),
                300L,
                300L,
                TimeUnit.SECONDS);
    }
}
