/*
 * Base fragment whose static tap throttle is shared by every subclass and thread.
 */
package com.nortalio.sdk.usersystem;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    private static long lastClickTime;

    /**
     * True when the previous tap was less than a second ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 1000;
        // Every call resets the clock, so taps at t, t+800 and t+1600 ms return false, true, true.
        lastClickTime = now;
        return fast;
    }
}
