/*
 * Short-lived activity. It reads the current Facebook access token, stores its user id in
 * GBSdkAPI.facebookID and shows it in a toast, or shows a not-logged-in toast, then finishes at
 * once.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.util.CustomerToast;

public class NortalioFBID extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GBSdkAPI.getInstance().facebookID = accessToken.getUserId();
            CustomerToast.showToast(this, "Facebook ID：" + accessToken.getUserId());
        } else {
            CustomerToast.showToast(this, "尚未登入 Facebook");
        }
        finish();
    }
}
