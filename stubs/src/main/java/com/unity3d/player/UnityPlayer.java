package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine: logs each message that the game object would receive.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + " " + message);
    }
}
