/*
 * Reads strings from the private preferences file nortalio_sdk and can wipe it. A missing key
 * reads as an empty string, and cleanValue removes every key synchronously.
 */
package com.nortalio.sdk.util;

import android.content.Context;

public class ShareFileUtil {
    private static final String FILE_NAME = "nortalio_sdk";

    public static String getSingleString(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void cleanValue(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
