/*
 * Agreement screen. A tap on the agree button records user_agree as true in the GBDemo
 * preferences, then calls SDK init again with the arguments GBSdkAPI kept from the earlier init
 * call, and closes the screen.
 */
package com.nortalio.sdk.usersystem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.util.ResourceUtil;

public class AgreeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "nortalio_activity_agree"));
        findViewById(ResourceUtil.getId(this, "nortalio_btn_agree")).setOnClickListener(v -> {
            // commit writes synchronously, so the flag is stored before init runs.
            getSharedPreferences("GBDemo", Context.MODE_PRIVATE).edit().putBoolean("user_agree", true).commit();
            GBSdkAPI sdk = GBSdkAPI.getInstance();
            sdk.init(sdk.mActivity, sdk.mClientId, sdk.mClientSecret, sdk.gameCode, sdk.payKey, sdk.target);
            finish();
        });
    }
}
