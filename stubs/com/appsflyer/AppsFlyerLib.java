/* Stand-in for AppsFlyer (an ad service): start, stop and each event are only logged (tag "AppsFlyer"). */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static String devKey;

    public static void start(Context context, String key) {
        devKey = key;
        Log.i("AppsFlyer", "start " + devKey + " " + context.getPackageName());
    }

    /**
     * Keeps no state: events still log after it, unlike AppsFlyer's stop(true).
     */
    public static void stop(boolean stopped, Context context) {
        Log.i("AppsFlyer", "stop " + stopped + " " + context.getPackageName());
    }

    public static void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i("AppsFlyer", devKey + " " + eventName + " " + values);
    }
}
