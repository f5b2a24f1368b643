package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng game analytics service: logs each event that it is given.
 */
public class UMGameAgent {

    public static void onEvent(Context context, String event) {
        Log.i("UMGameAgent", event);
    }
}
