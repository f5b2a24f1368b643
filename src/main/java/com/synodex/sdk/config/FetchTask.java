/*
 * The repeating job that RemoteConfigManager.scheduleRefresh schedules. Each run requests a Remote
 * Config fetch with a 300 s cache expiry and attaches a new FetchCompleteListener to handle the
 * result.
 */
package com.synodex.sdk.config;

import com.synodex.sdk.core.SdkLogger;

class FetchTask implements Runnable {
    final RemoteConfigManager manager;

    FetchTask(RemoteConfigManager manager) {
        this.manager = manager;
    }

    public void run() {
        try {
            SdkLogger.log(this, "try to get firebase config");
            RemoteConfigManager.remoteConfig.fetch(300L)
                    .addOnCompleteListener(new FetchCompleteListener(manager));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
