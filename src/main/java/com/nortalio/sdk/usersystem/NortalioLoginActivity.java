/*
 * One screen reused for three modes, chosen by the login_key extra. Login mode registers a
 * listener with GBSdkAPI, sends the account and password through commonLogin, and swaps in the
 * welcome fragment on a successful LOGIN broadcast. Notice mode hides the inputs and lets the
 * notice request fill the title view. Password mode relabels the two fields as old and new
 * password and sends them straight to the helper. The listener is registered only in login mode
 * but removed in onDestroy in every mode.
 */
package com.nortalio.sdk.usersystem;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.welcome.NortalioWelcomeFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;

/**
 * login_key "login" logs in and then shows the welcome panel, "notice" shows the server's notice
 * and "update_password" changes the password.
 */
public class NortalioLoginActivity extends FragmentActivity {
    private EditText accountEdit, passwordEdit;

    /**
     * Receives every broadcast, not only logins, so other result types are ignored by the type
     * check.
     */
    private final IGBCallback loginCallback = new IGBCallback() {
        @Override
        public void onResponse(Result result) {
            if (result.getType() != GBConstants.GBCallbackType.LOGIN) {
                return;
            }
            if (result.getCode() == 0) {
                // The user name is taken from the account field as it reads when the reply
                // arrives, not when login was tapped.
                NortalioWelcomeFragment fragment = NortalioWelcomeFragment.getInstance();
                fragment.setUserName(accountEdit.getText().toString());
                // Replaces the form inside the nortalio_login_content container; the activity
                // itself stays open.
                getSupportFragmentManager().beginTransaction()
                        .replace(ResourceUtil.getId(NortalioLoginActivity.this, "nortalio_login_content"), fragment).commit();
            } else {
                // On a nonzero code the server's message is shown and the fields keep their text
                // for another try.
                CustomerToast.showToast(NortalioLoginActivity.this, result.getMessage());
            }
        }

        @Override
        public void onError(Exception e) {
            // Any error delivered to this listener shows the same connection-error string
            // resource.
            CustomerToast.showToast(NortalioLoginActivity.this, ResourceUtil.getStringId(NortalioLoginActivity.this, "nortalio_http_connect_error"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "nortalio_activity_login"));
        TextView title = findViewById(ResourceUtil.getId(this, "nortalio_txt_login_title"));
        accountEdit = findViewById(ResourceUtil.getId(this, "nortalio_edit_account"));
        passwordEdit = findViewById(ResourceUtil.getId(this, "nortalio_edit_password"));
        Button button = findViewById(ResourceUtil.getId(this, "nortalio_btn_login"));

        // A missing or unknown key falls through to login mode.
        String key = getIntent().getStringExtra("login_key");
        if ("notice".equals(key)) {
            accountEdit.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            // The title view doubles as the notice text.
            GBHttpHelper.getInstance().noticeRequest(title);
        } else if ("update_password".equals(key)) {
            title.setText("修改密碼");
            // The account field carries the old password and the password field the new one,
            // matching the argument order of updatePasswordRequest.
            accountEdit.setHint("舊密碼");
            passwordEdit.setHint("新密碼");
            button.setText("確認修改");
            button.setOnClickListener(v -> GBHttpHelper.getInstance().updatePasswordRequest(this,
                    accountEdit.getText().toString(), passwordEdit.getText().toString()));
        } else {
            // Registered before the button can be tapped, so the login broadcast cannot arrive
            // before the listener exists.
            GBSdkAPI.getInstance().registeredCallback(loginCallback);
            button.setOnClickListener(v -> GBSdkAPI.getInstance().commonLogin(this,
                    accountEdit.getText().toString(), passwordEdit.getText().toString()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener so that a destroyed screen no longer receives broadcasts.
        GBSdkAPI.getInstance().unregisteredCallback(loginCallback);
    }
}
