/*
 * Manages two overlay views added through the activity's window manager: a small button and a
 * vertical panel of six buttons. The small button swaps to the panel, and the panel's last button
 * swaps back. Both views sit in static fields so the remove methods can find them later. Panel
 * taps reach GBSdkAPI actions by button position, so the label array and the switch must stay in
 * the same order.
 */
package com.nortalio.sdk.usersystem.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;

/**
 * The small window is a floating button over the game. A tap on it opens the big window, a
 * member panel whose last button closes it back to the small one.
 */
public class FloatWindowManager {
    private static final String[] BIG_WINDOW_BUTTONS = {"會員資料", "公告", "修改密碼", "粉絲團", "登出", "關閉"};
    private static View smallWindow, bigWindow;

    /**
     * Wrap-content views at the top-left. TYPE_APPLICATION_OVERLAY needs the draw-over-apps
     * permission, and FLAG_NOT_FOCUSABLE leaves key input to the game window.
     */
    private static WindowManager.LayoutParams layoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

    public static void createSmallWindow(Activity activity) {
        Button button = new Button(activity);
        button.setText("會員");
        button.setOnClickListener(v -> {
            // Removes the button before adding the panel, so the two are never on screen together.
            removeSmallWindow(activity);
            createBigWindow(activity);
        });
        // Overwrites the field without removing an earlier button, so any old button must be
        // removed first.
        smallWindow = button;
        activity.getWindowManager().addView(smallWindow, layoutParams());
    }

    public static void createBigWindow(Activity activity) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xEEFFFFFF);
        for (int i = 0; i < BIG_WINDOW_BUTTONS.length; i++) {
            Button button = new Button(activity);
            button.setText(BIG_WINDOW_BUTTONS[i]);
            // Copied to an effectively final local so each listener keeps its own index.
            int which = i;
            button.setOnClickListener(v -> onBigWindowClick(activity, which));
            panel.addView(button);
        }
        bigWindow = panel;
        activity.getWindowManager().addView(bigWindow, layoutParams());
    }

    private static void onBigWindowClick(Activity activity, int which) {
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        switch (which) {
            case 0:
                sdk.getPersonalInfo();
                break;
            case 1:
                sdk.readNotice();
                break;
            case 2:
                sdk.updatePassword();
                break;
            case 3:
                // fansUrl is set only by the fans-url request.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GBHttpHelper.getInstance().fansUrl)));
                break;
            case 4:
                sdk.logout();
                break;
            // Any index past 4, which means the last label, swaps back to the small button.
            default:
                removeBigWindow(activity);
                createSmallWindow(activity);
                break;
        }
    }

    public static void removeSmallWindow(Activity activity) {
        // The null check turns a repeated removal into a no-op, because the field is cleared after
        // the first one.
        if (smallWindow != null) {
            activity.getWindowManager().removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static void removeBigWindow(Activity activity) {
        if (bigWindow != null) {
            activity.getWindowManager().removeView(bigWindow);
            bigWindow = null;
        }
    }
}
