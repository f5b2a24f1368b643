/*
 * Pairs an event name with its JSON data and writes them under name and data; null data leaves the
 * data key out.
 */
package com.synodex.sdk.core.data;

import org.json.JSONObject;

public class EventLogData {
    public String name;
    public JSONObject data;

    public EventLogData(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }

    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("data", data);
        return json;
    }
}
