/* Stand-in for the Unity engine: a message sent to the game's scripts is only logged (tag "Unity"). */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Unlike Unity, which calls the named method on the named GameObject's scripts, nothing runs
     * here; the three arguments are only joined into the log line.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
