package com.gameanalytics.sdk;

import android.util.Log;

/**
 * Stand-in for the GameAnalytics service: logs each design event that it is given.
 */
public class GameAnalytics {

    public static void addDesignEventWithEventId(String eventId) {
        Log.i("GameAnalytics", eventId);
    }
}
