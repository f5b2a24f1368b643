/*
 * Posts a prepared JSON request through NetworkClient.requestConfig on whatever thread runs it,
 * and logs the server's msg when the result's status is not 1.
 */
package com.synodex.sdk.config;

import com.synodex.sdk.core.SdkLogger;

import org.json.JSONObject;

final class DeviceInfoPostTask implements Runnable {
    final String jsonReq;

    DeviceInfoPostTask(String jsonReq) {
        this.jsonReq = jsonReq;
    }

    public void run() {
        try {
            JSONObject jsonResult = SdkUtils.optJsonObject(NetworkClient.requestConfig(jsonReq), "result");
            if (SdkUtils.optInt(jsonResult, "status") != 1) {
                SdkLogger.log(this, "post device info error " + SdkUtils.optString(jsonResult, "msg"));
            }
        } catch (Exception e) {
            // A failed request is only printed and is not retried by this task.
            e.printStackTrace();
        }
    }
}
