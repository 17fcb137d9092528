// Stand-in for Unity's player (the engine can't run here): every message for the game is
// written to the log under the tag "Unity", where a run or a test reads it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
