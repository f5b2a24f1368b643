/*
 * Turns ad logs, event logs and device info into JSON requests and sends them through the SDK
 * executor. Ad and event logs go into a bounded string queue as "retry$json" with the retry count
 * starting at 0. LogUploadTask later polls that queue one entry per run. Device info is submitted
 * at once as its own task. fetchCountry makes a GET request to a country lookup endpoint and
 * stores the country, country code and clock offset on DeviceInfoProvider. startTasks must run for
 * the queue to be drained at all.
 */
package com.synodex.sdk.config;

import com.synodex.sdk.core.FYAdSDK;
import com.synodex.sdk.core.data.AdLogData;
import com.synodex.sdk.core.data.DeviceInfoProvider;
import com.synodex.sdk.core.data.EventLogData;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdLogQueue {
    /**
     * The requestId values written into each kind of payload: 3 for ad logs, 4 for device info and
     * 5 for event logs.
     */
    private static int adLogRequestId = 3;
    private static int deviceRequestId = 4;
    private static int eventRequestId = 5;
    static int defaultRequestId = 1;

    /**
     * Holds at most 1000 entries. When it is full, add() throws IllegalStateException, which the
     * enqueue methods catch and print, so that log is lost. Each entry is "<retry count>$<request
     * json>".
     */
    final static LinkedBlockingQueue<String> logQueue = new LinkedBlockingQueue<String>(1000);
    static ScheduledFuture<?> flushTask = null;

    public static void scheduleFlush() {
        // The first run comes after 10 ms, then 30 s pass between the end of one run and the start
        // of the next. Each call replaces the stored future.
        flushTask = FYAdSDK.getInstance().executor.scheduleWithFixedDelay(new AdLogFlushTask(),
                10L,
                30000L,
                TimeUnit.MILLISECONDS);
    }

    public static void startTasks() {
        try {
            FYAdSDK.getInstance().executor.submit(new LogInitTask());

            // Each LogUploadTask run sends at most one queued entry. With a fixed 1.5 s delay plus
            // the request time, that is at most 40 entries per minute.
            FYAdSDK.getInstance().executor.scheduleWithFixedDelay(new LogUploadTask(),
                    2000L,
                    1500L,
                    TimeUnit.MILLISECONDS);

            FYAdSDK.getInstance().executor.scheduleWithFixedDelay(new LogRetryTask(),
                    1L,
                    1L,
                    TimeUnit.MINUTES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean fetchCountry(int timeout) {
        // Uses countryUrl when one is configured, otherwise the result of CipherUtil.decrypt.
        String resp = NetworkClient.getRequest(SdkUtils.isBlank(NetworkClient.countryUrl)
                ? CipherUtil.decrypt("") : NetworkClient.countryUrl, "utf-8", timeout);
        if (!SdkUtils.isBlank(resp)) {
            try {
                JSONObject jresp = new JSONObject(resp);
                // Only a reply with countryCode counts as success. If "country" is missing,
                // getString throws, the catch prints it and the method returns false, even though
                // the country code has already been stored.
                if (jresp.has("countryCode")) {
                    DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance();
                    deviceInfo.setCountryCode(jresp.getString("countryCode"));
                    deviceInfo.setCountry(jresp.getString("country"));
                    // getRequest sets this offset during the same call, from the response's Date
                    // header.
                    deviceInfo.setTimeOffset(NetworkClient.getTimeOffset());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static void sendDeviceInfo() {
        try {
            JSONObject jdata = new JSONObject();
            jdata.put("requestId", deviceRequestId);
            jdata.put("DeviceInfo", DeviceInfoProvider.getInstance().toJson());
            String jsonReq = jdata.toString();

            // Submitted directly rather than through logQueue, so LogUploadTask's retry path does
            // not apply to device info.
            FYAdSDK.getInstance().executor.submit(new DeviceInfoPostTask(jsonReq));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enqueueAdLog(AdLogData adLog) {

        try {
            JSONObject jdata = new JSONObject();
            jdata.put("requestId", adLogRequestId);
            jdata.put("DeviceInfo", DeviceInfoProvider.getInstance().toJson());

            int adType = adLog.adType;
            // The original numeric type is kept in adId before adType is narrowed to a category
            // ordinal. For example, a type whose name contains "banner" in any case becomes
            // AdType.BANNER.ordinal(). A name matching none of the three keeps its original value.
            adLog.adId = adType;

            String type = FYAdSDK.getInstance().getAdTypeName(adType);
            type = SdkUtils.trimOrEmpty(type);
            if (type.toUpperCase().contains("BANNER")) {
                adLog.adType = FYAdSDK.AdType.BANNER.ordinal();
            } else if (type.toUpperCase().contains("INTERSTITIAL")) {
                adLog.adType = FYAdSDK.AdType.INTERSTITIAL.ordinal();
            } else if (type.toUpperCase().contains("REWARDVIDEO")) {
                adLog.adType = FYAdSDK.AdType.REWARDVIDEO.ordinal();
            }

            jdata.put("AdLog", adLog.toJson());
            String jsonReq = jdata.toString();

            // The "0$" prefix is the retry count that LogUploadTask parses and increments.
            logQueue.add("0$" + jsonReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enqueueEventLog(EventLogData eventLog) {
        try {
            JSONObject jdata = new JSONObject();
            jdata.put("requestId", eventRequestId);
            jdata.put("DeviceInfo", DeviceInfoProvider.getInstance().toJson());
            jdata.put("EventLog", eventLog.toJson());
            String jsonReq = jdata.toString();

            logQueue.add("0$" + jsonReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
