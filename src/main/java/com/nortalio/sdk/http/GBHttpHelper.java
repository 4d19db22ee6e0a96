/*
 * Client for the SDK server. Each request form-posts to the current main host on a worker thread
 * and handles the JSON reply on the main thread. Init stores an access token that login needs.
 * Login stores the session token that the refresh, order, verify, profile, server id and password
 * requests send. Results go either to all listeners through GBSdkAPI.notifyChanged or to a
 * callback the caller supplies; transport and parse failures go to the matching error path. The
 * fields are shared singleton state, so init must precede login and login must precede the member
 * requests for real tokens to be sent.
 */
package com.nortalio.sdk.http;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.InitResult;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.other.NortalioDialog;
import com.nortalio.sdk.util.CustomerToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class GBHttpHelper {
    private static GBHttpHelper instance;

    /**
     * Both flags turn true only on a code 0 reply, and nothing in this class sets them back.
     */
    public boolean isLogin;
    public boolean isInit;
    public String gameCode;
    /**
     * Set by a successful init and sent as the access_token of every login.
     */
    public String accessToken;
    /**
     * Filled only by a successful getFansUrl reply and null before that.
     */
    public String fansUrl;
    /**
     * Session token from login, replaced by each successful refresh and sent with every member
     * request.
     */
    private String token;

    /**
     * Success handler for a parsed reply. It may throw JSONException when an expected key is
     * missing, and post routes that to the failure path.
     */
    private interface Reply {
        void onJson(JSONObject json) throws JSONException;
    }

    public static synchronized GBHttpHelper getInstance() {
        if (instance == null) {
            instance = new GBHttpHelper();
        }
        return instance;
    }

    /**
     * Posts the form to the main host off the main thread, then hands the JSON answer, or the
     * failure, back on the main looper.
     */
    private void post(String path, Reply reply, Consumer<Exception> failure, String... form) {
        // Created on the calling thread but bound to the main looper, so both the reply and the
        // failure run on the UI thread wherever post is called from.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                StringBuilder body = new StringBuilder();
                // form must hold name and value pairs in order. Only values are encoded, and null
                // becomes empty: ("a", "x y", "b", null) builds a=x+y&b=.
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                            .append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
                }
                // Plain http to the host that GBSdkAPI reports at call time, so a host change
                // affects only requests made after it.
                HttpURLConnection connection = (HttpURLConnection) new URL("http://" + GBSdkAPI.getInstance().getMainUrl() + path).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // try-with-resources closes the output stream, so the whole body is written before
                // the reply is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getInputStream throws for an error status (400 and above), and the JSONObject
                // constructor throws for a body that is not an object. Both reach the failure path
                // through the outer catch.
                JSONObject json = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                handler.post(() -> {
                    try {
                        reply.onJson(json);
                    } catch (JSONException e) {
                        // A JSONException from the handler, such as a missing key, is reported the
                        // same way as a network failure.
                        failure.accept(e);
                    }
                });
            } catch (Exception e) {
                // Connect, I/O and parse failures are also posted to the main thread, so failure
                // handlers can touch views.
                handler.post(() -> failure.accept(e));
            }
        }).start();
    }

    /**
     * Fills the common fields from the reply: a missing code becomes -1, a missing message becomes
     * an empty string, and status is success only for code 0. For example, {"code":3} gives code 3
     * and status fail. It returns the same object so callers keep the subtype.
     */
    private static <T extends Result> T result(T result, GBConstants.GBCallbackType type, JSONObject json) {
        result.setType(type);
        result.setCode(json.optInt("code", -1));
        result.setMessage(json.optString("message"));
        result.setStatus(result.getCode() == 0 ? "success" : "fail");
        return result;
    }

    public void initRequest(Activity activity, String clientId, String clientSecret, String gameCode, String payKey) {
        // Stored before the request goes out, so later requests send this game code even if init
        // fails.
        this.gameCode = gameCode;
        post("/init", json -> {
            InitResult result = result(new InitResult(), GBConstants.GBCallbackType.INIT, json);
            if (result.getCode() == 0) {
                // If code is 0 but access_token is absent, this throws. The listeners then get
                // notifyChangeError instead of the result, and isInit stays false.
                accessToken = json.getString("access_token");
                isInit = true;
            }
            GBSdkAPI.notifyChanged(result);
        }, GBSdkAPI::notifyChangeError, "client_id", clientId, "client_secret", clientSecret, "game_code", gameCode);
    }

    public void getFansUrl() {
        // A successful reply only sets fansUrl and no one is notified; failures go to the
        // listeners' error path.
        post("/fans_url", json -> fansUrl = json.getString("url"), GBSdkAPI::notifyChangeError, "game_code", gameCode);
    }

    public void commonLoginRequest(Activity activity, String acct, String pwd) {
        // Sends the access token from init. Without a prior successful init it is null and goes
        // out as an empty value.
        post("/login", json -> {
            LoginResult result = result(new LoginResult(), GBConstants.GBCallbackType.LOGIN, json);
            result.setLoginType(1);
            if (result.getCode() == 0) {
                token = json.getString("token");
                result.setToken(token);
                result.setUserId(json.getString("user_id"));
                isLogin = true;
                // The token is stored before doRefreshToken, so any refresh started there sends
                // the new token.
                GBSdkAPI.getInstance().doRefreshToken();
            }
            // Broadcast for both success and a nonzero code; listeners tell logins apart by the
            // LOGIN type.
            GBSdkAPI.notifyChanged(result);
        }, GBSdkAPI::notifyChangeError, "access_token", accessToken, "account", acct, "password", pwd);
    }

    public void refreshTokenRequest() {
        // Only the token changes on success. A reply without a token key goes to notifyChangeError
        // and leaves the old token in place.
        post("/refresh_token", json -> token = json.getString("token"), GBSdkAPI::notifyChangeError, "token", token);
    }

    public void getGooglePlayOrderIdRequest(Bundle bundle, IGBCallback callback) {
        // Reports to the given callback rather than the broadcast listeners. It reuses the shared
        // PayResult so the server order id is kept for verifyOrderRequest. The bundle supplies
        // sku, amount, orderNumber, serverId and roleId, and a missing amount is sent as 0.
        post("/order", json -> {
            PayResult payResult = result(PayResult.getInstance(), GBConstants.GBCallbackType.PAY, json);
            // Stored even when the code is a refusal; when order_id is absent, optString leaves an
            // empty string.
            payResult.setNortalioOrderId(json.optString("order_id"));
            callback.onResponse(payResult);
        }, callback::onError, "token", token, "game_code", gameCode, "sku", bundle.getString("sku"),
                "amount", String.valueOf(bundle.getInt("amount")), "order_number", bundle.getString("orderNumber"),
                "server_id", bundle.getString("serverId"), "role_id", bundle.getString("roleId"));
    }

    /**
     * Retries only on transport or parse failure. A reply with any code counts as an answer and
     * goes to onResponse without a retry.
     */
    public void verifyOrderRequest(IGBCallback callback) {
        // Only incremented here. With the counter at 0 to start, failures on attempts 1 (count 1)
        // and 2 (count 2) retry, and a failure on attempt 3 (count 3, not below 3) calls onError.
        GBSdkAPI.getInstance().countOfVerifyOrder++;
        // Read on each attempt, so the request sends the ids that the order request and the pay
        // activity stored in the shared record.
        PayResult payResult = PayResult.getInstance();
        // A new plain Result is used, not the shared PayResult, so the code and message of the
        // shared record are left unchanged.
        post("/verify", json -> callback.onResponse(result(new Result(), GBConstants.GBCallbackType.PAY, json)), e -> {
            if (GBSdkAPI.getInstance().countOfVerifyOrder < 3) {
                verifyOrderRequest(callback);
            } else {
                callback.onError(e);
            }
        }, "token", token, "order_id", payResult.getNortalioOrderId(), "google_order_id", payResult.getGoogleOrderId(),
                "purchase_token", payResult.getPurchaseToken());
    }

    public void PersonalInfoRequest(Activity activity) {
        // Shows the server message for a nonzero code; otherwise it shows account, member number
        // and server lines. On code 0, a missing account, user_id or server_id key sends the
        // failure to the listeners and no dialog appears.
        post("/user_info", json -> new NortalioDialog(activity, null, "會員資料",
                json.getInt("code") != 0 ? json.getString("message") : "帳號：" + json.getString("account") + "\n會員編號："
                        + json.getString("user_id") + "\n伺服器：" + json.getString("server_id"), "確定", "關閉").show(),
                GBSdkAPI::notifyChangeError, "token", token);
    }

    public void pushServerIdRequest(String serverId) {
        // The outcome only reaches the log; callers get no success signal.
        post("/server_id", json -> GBLog.i("pushServerId: " + json.getString("message")),
                GBSdkAPI::notifyChangeError, "token", token, "server_id", serverId);
    }

    public void noticeRequest(TextView view) {
        // Writes the notice on code 0 and the server's message otherwise, into whatever view the
        // caller passed.
        post("/notice", json -> view.setText(json.getString(json.getInt("code") == 0 ? "notice" : "message")),
                GBSdkAPI::notifyChangeError, "game_code", gameCode);
    }

    public void updatePasswordRequest(Activity activity, String oldPwd, String newPwd) {
        post("/password", json -> {
            // The server message is always shown as a toast. Only code 0 closes the activity, so a
            // refused change leaves the form open for another try.
            CustomerToast.showToast(activity, json.getString("message"));
            if (json.getInt("code") == 0) {
                activity.finish();
            }
        }, GBSdkAPI::notifyChangeError, "token", token, "old_password", oldPwd, "new_password", newPwd);
    }
}
