/*
 * Writes debug logs only in test mode, tagged with a String tag as given or else the tag object's
 * simple class name.
 */
package com.synodex.sdk.core;

import android.util.Log;

public class SdkLogger {

    public static void log(Object tag, String msg) {
        if (FYAdSDK.getInstance().isLog()) {
            Log.d(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), String.valueOf(msg));
        }
    }
}
