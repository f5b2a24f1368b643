/*
 * Sends one queued log per run. It polls logQueue, splits the retry count from the JSON body, and
 * posts the body through NetworkClient.requestConfig. A reply without a "result" object, or with a
 * status other than 1, puts the entry back at the tail with the count raised by one. No reply at
 * all drops the entry.
 */
package com.synodex.sdk.config;

import com.synodex.sdk.core.SdkLogger;

import org.json.JSONObject;

final class LogUploadTask implements Runnable {
    public void run() {
        try {
            String logEntry = AdLogQueue.logQueue.poll();
            if (logEntry == null) {
                return;
            }

            // The limit of 2 splits only at the first '$', so a '$' inside the JSON survives. For
            // example, "2${\"a\":\"x$y\"}" gives "2" and the whole JSON. An entry with no '$'
            // makes tokens[1] throw; the catch logs it and the entry is lost.
            String[] tokens = logEntry.split("\\$", 2);
            int retry = SdkUtils.parseIntOrZero(tokens[0]);

            JSONObject jsonResp = NetworkClient.requestConfig(tokens[1]);
            if (jsonResp == null) {
                // no response, the entry is dropped
                return;
            }

            JSONObject jsonResult = SdkUtils.optJsonObject(jsonResp, "result");
            if (jsonResult == null) {
                // An entry that starts at 0 is sent at most six times: the first attempt plus
                // retries 1 through 5. After the send at count 5 it is dropped.
                if (retry < 5) {
                    AdLogQueue.logQueue.add((retry + 1) + "$" + tokens[1]);
                }
                return;
            }

            if (SdkUtils.optInt(jsonResult, "status") != 1) {
                String msg = SdkUtils.optString(jsonResult, "msg");
                SdkLogger.log(this, "post adlog error " + msg);
                if (retry < 5) {
                    AdLogQueue.logQueue.add((retry + 1) + "$" + tokens[1]);
                }
                return;
            }
        } catch (Exception e) {
            try {
                SdkLogger.log(this, e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
