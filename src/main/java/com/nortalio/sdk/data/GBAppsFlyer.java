/*
 * Wraps AppsFlyerLib calls made for one activity. It starts tracking with the key from the
 * appsflyer_key string resource, switches tracking on resume and pause, and logs game events such
 * as role creation, level reached and purchases. getInstance rebinds the shared instance to the
 * activity passed last, so every later event uses that activity.
 */
package com.nortalio.sdk.data;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.nortalio.sdk.util.ResourceUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GBAppsFlyer {
    private static GBAppsFlyer instance;
    private Activity mActivity;

    /**
     * Every call replaces mActivity, even when the instance already exists.
     */
    public static synchronized GBAppsFlyer getInstance(Activity activity) {
        if (instance == null) {
            instance = new GBAppsFlyer();
        }
        instance.mActivity = activity;
        return instance;
    }

    public void init() {
        AppsFlyerLib.start(mActivity, ResourceUtil.getStrByRes(mActivity, "appsflyer_key"));
    }

    /**
     * Passes false on resume and true on pause, so tracking runs only while the activity is in the
     * foreground.
     */
    public void onResume() {
        AppsFlyerLib.stop(false, mActivity);
    }

    public void onPause() {
        AppsFlyerLib.stop(true, mActivity);
    }

    public void doGBCreateRole() {
        AppsFlyerLib.logEvent(mActivity, "af_create_role", null);
    }

    public void doGBFirstUserType(String type) {
        AppsFlyerLib.logEvent(mActivity, "af_first_user_type", Collections.singletonMap("af_user_type", type));
    }

    public void doGBAchievedLevel(String level) {
        AppsFlyerLib.logEvent(mActivity, "af_level_achieved", Collections.singletonMap("af_level", level));
    }

    /**
     * The integer price goes in unchanged as revenue: price 150 for "gem_pack" logs
     * af_content_id=gem_pack and af_revenue=150.
     */
    public void doGBPurchase(String gamePriceName, int price) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_content_id", gamePriceName);
        values.put("af_revenue", price);
        AppsFlyerLib.logEvent(mActivity, "af_purchase", values);
    }

    public void doGBFirstPurchase() {
        AppsFlyerLib.logEvent(mActivity, "af_first_purchase", null);
    }

    public void doGBFirstPurchase5000() {
        AppsFlyerLib.logEvent(mActivity, "af_purchase_5000", null);
    }

    public void doGBFirstPurchase10000() {
        AppsFlyerLib.logEvent(mActivity, "af_purchase_10000", null);
    }
}
