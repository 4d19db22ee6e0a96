/*
 * Writes info-level logcat lines under the fixed tag GBLog.
 */
package com.nortalio.sdk.log;

import android.util.Log;

public class GBLog {
    public static void i(String msg) {
        Log.i("GBLog", msg);
    }
}
