/*
 * HTTP transport shared through static state with AdLogQueue and LogUploadTask. init reads server
 * and country endpoints from manifest meta-data. When serverUrl is blank, requestConfig decrypts
 * configKey instead. POST bodies are encrypted with CipherUtil and gzipped, and replies are
 * gunzipped and decrypted. GET is used for the country lookup and records the offset between the
 * local clock and the server clock.
 */
package com.synodex.sdk.config;

import android.app.Activity;

import com.synodex.sdk.core.FYAdSDK;
import com.synodex.sdk.core.SdkLogger;
import com.gameanalytics.sdk.GameAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetworkClient {
    /**
     * Encrypted text that requestConfig decrypts into the endpoint it uses when serverUrl is
     * blank.
     */
    private static String configKey = "KiXq7WqN3TJyo/GaF60wyb8Jpr2oXzeO9MfjGOCjTHGYJe6hO8hPhw==";
    static Long timeOffset;
    static boolean testMode = false;
    // the host app's manifest meta-data can point both servers elsewhere
    static String serverUrl = "";
    static String countryUrl = "";

    public static void init(Activity act) {
        setTestMode(FYAdSDK.getInstance().isTest());
        serverUrl = SdkUtils.getMetaData(act, "com.synodex.sdk.AD_SERVER_URL");
        countryUrl = SdkUtils.getMetaData(act, "com.synodex.sdk.COUNTRY_URL");
    }

    /**
     * Only switches test mode on. Passing false leaves the current key and flag unchanged.
     */
    public static void setTestMode(boolean testMode) {
        if (testMode) {
            NetworkClient.testMode = testMode;
            configKey = "KiXq7WqN3TI+LVF+cv+ZzphoCeWogKPCM4Tootw7N00r39sivX8DMEsHZC5AEMW3";
        }
    }

    public static JSONObject requestConfig(String jsonReq) {
        JSONObject jsonResp = null;
        String resp = null;
        try {
            // Each request gets a 2 s connect timeout and a separate 2 s read timeout.
            String url = SdkUtils.isBlank(serverUrl) ? CipherUtil.decrypt(configKey) : serverUrl;
            resp = NetworkClient.postRequest(url, jsonReq, "utf-8", 2000);
            // A null or blank reply and unparsable JSON all end as null, and the request body is
            // logged.
            if (!SdkUtils.isBlank(resp)) {
                jsonResp = new JSONObject(resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonResp == null) {
            SdkLogger.log("synodex", "request error req " + jsonReq + " resp " + resp);
        }
        return jsonResp;
    }

    public static String postRequest(String urlString, String data, String charset, int timeout) {
        String result = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            conn.setAllowUserInteraction(false);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");                                //如果是post请求，就要设置为POST
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

            // The order is fixed: encrypt, then gzip. If the reply is not gzip, readAll returns
            // null, decrypt turns that into "", and requestConfig treats the blank reply as no
            // response.
            String body = CodecUtil.encrypt(data, "2");
            CodecUtil.writeCompressed(conn.getOutputStream(), body, "1");

            InputStream input = conn.getInputStream();
            String responseString = CodecUtil.readAll(input, "1");
            result = CodecUtil.decrypt(responseString, "2");
        } catch (Exception e) {
            // Any failure is reported to GameAnalytics as a design event carrying the exception
            // message, and null is returned.
            GameAnalytics.addDesignEventWithEventId("ad_get_config_error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public static String getRequest(String urlString, String charset, int timeout) {
        String result = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            conn.setAllowUserInteraction(false);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

            InputStream input = conn.getInputStream();
            result = NetworkClient.readStream(input, "utf-8");
            // getDate() returns 0 when there is no Date header, and the offset then equals the
            // truncated local time. For example, now 5,250 ms and server 4,000 ms give 5,000 -
            // 4,000 = 1,000 ms, meaning the local clock is ahead.
            long serverTime = conn.getDate();
            long now = System.currentTimeMillis();
            // local time truncated to whole seconds, minus server time
            NetworkClient.timeOffset = now - now % 1000 - serverTime;
        } catch (Exception e) {
            SdkLogger.log("synodex", "getLocation " + e.getMessage());
        }
        return result;
    }

    /**
     * Stays null until a GET succeeds, and AdLogQueue stores whatever value it holds at that
     * point.
     */
    public static Long getTimeOffset() {
        return timeOffset;
    }

    /**
     * Reads the whole stream as text, using UTF-8 when encoding is null or empty. Read errors are
     * printed and return null. The finally block always closes in, and an exception from that
     * close propagates.
     */
    public static String readStream(InputStream in, String encoding) throws Exception {
        ByteArrayOutputStream out = null;
        String result = null;
        try {
            if ((encoding == null) || ("".equals(encoding))) {
                encoding = "utf-8";
            }

            byte[] buff = new byte[1024];
            int len = -1;

            out = new ByteArrayOutputStream();

            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }

            out.flush();
            result = out.toString(encoding);
            out.close();
            out = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            in.close();
        }
        return result;
    }
}
