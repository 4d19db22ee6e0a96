/*
 * Checks the draw-over-other-apps permission that the floating windows need, and opens this app's
 * overlay settings page so the user can grant it. The grant happens outside the app, so callers
 * must check again afterwards.
 */
package com.nortalio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionFloatWindowUtils {
    private static PermissionFloatWindowUtils instance;

    public static synchronized PermissionFloatWindowUtils getInstance() {
        if (instance == null) {
            instance = new PermissionFloatWindowUtils();
        }
        return instance;
    }

    public boolean checkCanShowFloatWindow(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public void grantShowFloatWindowPermission(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }
}
