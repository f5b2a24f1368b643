/*
 * Holds one ad event for upload and writes it as JSON with the keys adType, adId, event, platform
 * and place.
 */
package com.synodex.sdk.core.data;

import org.json.JSONObject;

public class AdLogData {
    public int adType;
    public int adId;
    public String event;
    public int platform;
    public int place;

    /**
     * The first argument goes to adType; adId keeps its default 0 unless a caller assigns it
     * later.
     */
    public AdLogData(int adType, String event, int platform, int place) {
        this.adType = adType;
        this.event = event;
        this.platform = platform;
        this.place = place;
    }

    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("adType", adType);
        json.put("adId", adId);
        json.put("event", event);
        json.put("platform", platform);
        json.put("place", place);
        return json;
    }
}
