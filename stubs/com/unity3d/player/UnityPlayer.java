/*
 * Stand-in for Unity's engine (com.unity3d.player.UnityPlayer), which loads the plugin in a game
 * and is not rebuilt here. It only logs each message that Unity would deliver, under tag "Unity",
 * as <gameObject>.<method>(<message>).
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    private static final String LOGTAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(LOGTAG, gameObject + "." + method + "(" + message + ")");
    }
}
