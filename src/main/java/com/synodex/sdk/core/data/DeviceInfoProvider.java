/*
 * Keeps one process-wide record of the device's country and time offset, filled through setters
 * and written as JSON together with the device model and OS release.
 */
package com.synodex.sdk.core.data;

import android.os.Build;

import org.json.JSONObject;

public class DeviceInfoProvider {
    static DeviceInfoProvider instance = null;

    /**
     * Empty until a country lookup succeeds; LogRetryTask treats a blank code as not yet known.
     */
    String countryCode = "";
    String country = "";
    /**
     * Boxed so it can be unset: while it is null, JSONObject.put removes the timeOffset key rather
     * than writing a value.
     */
    Long timeOffset;

    /**
     * Creates the single instance on first use; synchronized, so concurrent first calls share one
     * object.
     */
    public static synchronized DeviceInfoProvider getInstance() {
        if (instance == null) {
            instance = new DeviceInfoProvider();
        }
        return instance;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setTimeOffset(Long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("countryCode", countryCode);
        json.put("country", country);
        json.put("timeOffset", timeOffset);
        json.put("model", Build.MODEL);
        json.put("osVersion", Build.VERSION.RELEASE);
        return json;
    }
}
