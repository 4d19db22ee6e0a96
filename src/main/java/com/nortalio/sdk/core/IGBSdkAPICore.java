/*
 * Core SDK contract: init with client credentials, a check of init state, and login by account and
 * password.
 */
package com.nortalio.sdk.core;

import android.app.Activity;

public interface IGBSdkAPICore {
    void init(Activity activity, String clientId, String clientSecret, String gameCode, String payKey, int target);

    boolean isInit();

    void commonLogin(Activity activity, String acct, String pwd);
}
