/*
 * Handles the end of a Firebase Remote Config fetch. On success it activates the fetched values,
 * reads "adConfig", and passes it to the SDK only if it parses as a JSON object. Empty or invalid
 * config leaves the current ad config in place. Whatever the outcome, it then starts SDK
 * initialization if that has not happened, so a failed fetch does not block startup.
 */
package com.synodex.sdk.config;

import android.support.annotation.NonNull;

import com.synodex.sdk.core.FYAdSDK;
import com.synodex.sdk.core.SdkLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

class FetchCompleteListener implements OnCompleteListener {
    final RemoteConfigManager manager;

    FetchCompleteListener(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        try {
            if (task.isSuccessful()) {
                // After config data is successfully fetched, it must be activated before newly fetched
                // values are returned.
                RemoteConfigManager.remoteConfig.activateFetched();
                final String adConfigData = manager.getConfigValue("adConfig");
                if (SdkUtils.isBlank(adConfigData)) {
                    SdkLogger.log(this, "firebase remote config empty");
                    // keep same with current ad config, do not refresh
                } else {
                    try {
                        // Parsed only as a check. The raw string, not this object, is what
                        // updateAdConfig receives.
                        new JSONObject(adConfigData);

                        FYAdSDK.getInstance().updateAdConfig(adConfigData, false);
                        SdkLogger.log(this, "get firebase remote config success");
                    } catch (Exception e1) {
                        SdkLogger.log(this, "parse json error " + e1.getMessage());
                    }
                }
            } else {
                SdkLogger.log(this, "firebase remote config fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so it runs after success and failure alike. Later periodic fetches
        // skip it once initialized is set.
        if (!FYAdSDK.getInstance().initialized) {
            FYAdSDK.getInstance().initialize();
        }
    }
}
