/*
 * Returns the default display's size in pixels as {width, height}, for example {1080, 1920} on a
 * portrait screen.
 */
package com.nortalio.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class UIUtil {
    public static int[] getXY(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
