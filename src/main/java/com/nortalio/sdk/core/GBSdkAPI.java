/*
 * Singleton facade through which a host game drives the SDK: init stores the credentials, checks a
 * stored agreement flag, then starts the HTTP helper's init request, the analytics loggers and the
 * floating-window permission prompt. Later calls such as login, pay, role and event logging first
 * check the shared GBHttpHelper singleton's gameCode and login flags, then start activities or
 * issue requests. Results go back through a static listener list, which notifyChanged and
 * notifyChangeError pass to every registered IGBCallback. mActivity is overwritten by init,
 * onResume, onPause, commonLogin and applySelfPermission, and most methods use it for dialogs,
 * toasts and intents, while httpHelper is set only by init (with the agreement accepted) and by
 * logout.
 */
package com.nortalio.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.R;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.other.NortalioDialog;
import com.nortalio.sdk.other.NortalioFBID;
import com.nortalio.sdk.other.NortalioThirdPayActivity;
import com.nortalio.sdk.payment.NortalioPayActivity;
import com.nortalio.sdk.usersystem.AgreeActivity;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowManager;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.PermissionFloatWindowUtils;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * GBSdkAPI is apis for third-parties to call
 */

public class GBSdkAPI implements IGBSdkAPICore {

    /**
     * Single shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static GBSdkAPI instance;
    /**
     * Stays null until init runs with the agreement flag set, or until logout; while null, isLogin
     * and isInit both report false.
     */
    private GBHttpHelper httpHelper;
    /**
     * Static so that notifyChanged and notifyChangeError can be called without an instance; it
     * keeps callbacks in registration order, and add does not reject duplicates.
     */
    private static ArrayList<IGBCallback> mListeners = new ArrayList<IGBCallback>();

    /**
     * Result of the latest floating-window permission check, refreshed by init, onResume,
     * hideFloatView and showFloatView2; below Android N, init forces it to true.
     */
    private boolean checkResult;

    public String mClientId, mClientSecret;
    public Activity mActivity;
    public String gameCode;
    public String payKey;
    /**
     * Filled by doEnterGame and copied into the bundle that pay sends with the order-id request.
     */
    public String roleID, roleName, serverId, roleLevel;
    private AppEventsLogger logger;
    private GBAppsFlyer gbAppsFlyer;
    /**
     * True sends pay through the order-id request and NortalioPayActivity; false sends it to
     * NortalioThirdPayActivity instead.
     */
    private Boolean isGoogleMode = true;

    /**
     * Reset to 0 each time verifyOrder starts a verification.
     */
    public int countOfVerifyOrder;
    public String facebookID;
    public int target; // 0 / 1 select the main host, see getMainUrl()
    public String imgName;

    private GBSdkAPI() {

    }

    /**
     * Synchronized so that concurrent first calls cannot each create their own instance.
     */
    public static synchronized GBSdkAPI getInstance() {
        if (instance == null) {
            instance = new GBSdkAPI();
        }
        Log.d("CH_log", "获得GBSdkAPI");
        return instance;
    }

    public void setGoogleMode(Boolean isGoogleMode) {
        Log.d("CH_log", "setGoogleMode : " + isGoogleMode);
        this.isGoogleMode = isGoogleMode;
    }

    public Boolean getGoogleMode() {
        return isGoogleMode;
    }

    /**
     * Function:register callback
     *
     * @param callback
     */
    public void registeredCallback(IGBCallback callback) {
        Log.d("CH_log", "GBSdkAPI_registeredCallback");
        // No duplicate check here, so a callback registered twice is called twice per result.
        mListeners.add(callback);
    }

    /**
     * Function:unregister callback
     *
     * @param callback
     */
    public void unregisteredCallback(IGBCallback callback) {
        // Locks the same list object as the notify methods, so a removal cannot interleave with a
        // notification running on another thread.
        synchronized (mListeners) {
            Iterator<IGBCallback> iterator = mListeners.iterator();
            while (iterator.hasNext()) {
                IGBCallback temp = iterator.next();
                // Compares by identity, not equals, so only the exact object that was registered
                // matches.
                if (temp == callback) {
                    iterator.remove();
                    // Stops at the first match, so a callback registered twice keeps one remaining
                    // entry.
                    break;
                }
            }
        }
    }

    public void logout() {
        GBLog.i("invoke:logout");
        Log.d("CH_log", "GBSdkAPI_logout");

        // Without a stored activity nothing happens at all, and no LOGOUT callback is sent.
        if (mActivity != null) {
            if (httpHelper != null) {
                // Clearing the flag first means isLogin reports false from this point on.
                httpHelper.isLogin = false;
            }
            hideFloatView(mActivity);
            ShareFileUtil.cleanValue(mActivity);

            Result result = new Result();
            result.setMessage("logout success");
            result.setStatus("success");
            result.setType(GBConstants.GBCallbackType.LOGOUT);
            result.setCode(0);
            // Listeners receive the LOGOUT result with code 0 before the init request is issued
            // again.
            notifyChanged(result);

            // re-run the init request after logout
            httpHelper = GBHttpHelper.getInstance();
            // Reuses the credentials stored by the last init call.
            httpHelper.initRequest(mActivity, mClientId, mClientSecret, gameCode, payKey);
        }
    }

    /**
     * Each listener receives the same Result object, on the caller's thread, while the list lock
     * is held.
     */
    public static void notifyChanged(Result result) {
        synchronized (mListeners) {
            Iterator<IGBCallback> iterator = mListeners.iterator();
            while (iterator.hasNext()) {
                IGBCallback listener = iterator.next();
                listener.onResponse(result);
                Log.d("CH_log", "GBSdkAPI_result:" + result);
            }
        }
    }

    /**
     * Error counterpart of notifyChanged: each registered listener's onError receives the same
     * exception.
     */
    public static void notifyChangeError(Exception e) {
        synchronized (mListeners) {
            Iterator<IGBCallback> iterator = mListeners.iterator();
            while (iterator.hasNext()) {
                IGBCallback listener = iterator.next();
                listener.onError(e);
                Log.d("CH_log", "GBSdkAPI_error:" + e);
            }
        }
    }

    /**
     * Stores the settings and runs the rest only when the activity is non-null; with a null
     * activity, only mActivity changes, to null.
     */
    @Override
    public void init(Activity activity, String clientId, String clientSecret, String gameCode, String payKey, int target) {
        Log.d("CH_log", "GBSdkAPI_init");

        this.mActivity = activity;

        if (mActivity != null) {
            this.gameCode = gameCode;
            this.mClientId = clientId;
            this.mClientSecret = clientSecret;
            this.payKey = payKey;
            this.target = target;

            // 協議測試
            boolean user_agree = mActivity.getSharedPreferences("GBDemo", Context.MODE_PRIVATE).getBoolean("user_agree", false);
            if (!user_agree) {
                //跳转至协议界面
                Intent intent = new Intent();
                intent.setClass(mActivity, AgreeActivity.class);
                mActivity.startActivity(intent);
            } else {
                httpHelper = GBHttpHelper.getInstance();
                httpHelper.initRequest(mActivity, clientId, clientSecret, gameCode, payKey);

                // The fans URL is requested only when the singleton holds none yet; otherwise the
                // stored value is just logged.
                if (GBHttpHelper.getInstance().fansUrl == null) {
                    httpHelper.getFansUrl();
                } else {
                    Log.d("CH_log", GBHttpHelper.getInstance().fansUrl);
                }

                // facebook metrics
                logger = AppEventsLogger.newLogger(mActivity);

                //appsflyer sdk初始化
                gbAppsFlyer = GBAppsFlyer.getInstance(mActivity);
                gbAppsFlyer.init();
                // Checked here so that the permission prompt below can be skipped when permission
                // is already granted.
                checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
                if (checkResult) {
                    Log.d("CH_log", "浮标已授权，无需提示授权");
                }

                // The prompt is shown only on Android N and later; on older versions checkResult
                // is forced true, matching hideFloatView and showFloatView2, which ignore the
                // permission there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    //7.0以上才检查悬浮窗权限
                    if (!checkResult) {
                        new NortalioDialog(mActivity,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only opens the grant flow; the outcome is not read here,
                                        // and onResume checks the permission again.
                                        PermissionFloatWindowUtils.getInstance().grantShowFloatWindowPermission(mActivity);
                                    }
                                },
                                "懸浮窗授權",
                                ResourceUtil.getStrByRes(mActivity, "nortalio_dialog_alert_window_please_open"),
                                "前往授權",
                                "取消").show();
                    }
                } else {
                    checkResult = true;
                }
            }
        }
    }

    /**
     * Checks run in order: already logged in, then no gameCode on the helper singleton, then init
     * state; only when all three pass does the login screen start.
     */
    public void login() {
        GBLog.i("invoke:login");
        Log.d("CH_log", "GBSdkAPI_login");

        if (mActivity != null) {
            // Reads the flag on the GBHttpHelper singleton, which is the same object init and
            // logout assign to httpHelper.
            if (GBHttpHelper.getInstance().isLogin) {
                CustomerToast.showToast(mActivity, "會員已登入");
                return;
            }

            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(mActivity, "尚未初始化");
                return;
            }

            // A helper that exists but whose init request has not succeeded produces the
            // connection-error toast instead of the login screen.
            if (this.httpHelper.isInit) {
                Intent intent = new Intent();
                intent.setClass(mActivity, NortalioLoginActivity.class);
                // The "login_key" extra chooses which screen NortalioLoginActivity shows;
                // readNotice and updatePassword start the same activity with "notice" and
                // "update_password".
                intent.putExtra("login_key", "login");
                mActivity.startActivity(intent);
            } else {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_http_connect_error"));
            }
        }
    }

    public void agreeShow() {
        GBLog.i("invoke:agree");
        Log.d("CH_log", "GBSdkAPI_agree");

        if (mActivity != null) {
            Intent intent = new Intent();
            intent.setClass(mActivity, AgreeActivity.class);
            mActivity.startActivity(intent);
        }
    }

    public boolean isLogin() {
        if (httpHelper != null) {
            return this.httpHelper.isLogin;
        } else {
            return false;
        }
    }

    @Override
    public boolean isInit() {
        // True only once init has assigned the helper and the helper reports its init as done.
        return httpHelper != null && httpHelper.isInit;
    }

    /**
     * Replaces the stored activity; AppsFlyer resume and the floating icon run only while the user
     * is logged in.
     */
    public void onResume(Activity mActivity) {
        Log.d("CH_log", "GBSdkAPI_onResume");
        Log.d("CH_log", "SDK Version : " + mActivity.getResources().getString(R.string.nortalio_sdk_version));
        this.mActivity = mActivity;

        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
        if (isLogin()) {
            gbAppsFlyer.onResume();
            Log.d("CH_log", "this.checkResult : " + checkResult);
            showFloatView2(mActivity);
        }
    }

    /**
     * The floating window is removed on every pause, whether or not the user is logged in.
     */
    public void onPause(Activity mActivity) {
        Log.d("CH_log", "GBSdkAPI_onPause");
        this.mActivity = mActivity;

        if (gbAppsFlyer != null) {
            gbAppsFlyer.onPause();
        }

        hideFloatView(mActivity);
    }

    /**
     * A cancelled Timer cannot schedule again, so a fresh daemon Timer is created; it runs the
     * refresh at once and then every 3300 × 1000 ms, which is 55 minutes.
     */
    public void doRefreshToken() {
        Log.d("CH_log", "doRefreshToken");
        refreshTokenTimer.cancel();
        refreshTokenTimer = new Timer(true);
        refreshTokenTimer.schedule(new refreshTokenTimerTask(), 0, 3300 * 1000);
    }

    //div for purchase GooglePlayOrderId
    Timer timer = new Timer(true);
    /**
     * Click guard for pay: false while a request is recent, and MyTimerTask sets it back to true
     * 3000 ms later.
     */
    Boolean isCnPay = true;

    /**
     * Reopens the pay guard when its delay expires; scheduled once per accepted pay call.
     */
    private class MyTimerTask extends TimerTask {
        public void run() {
            Log.d("CH_log", "Time's up");
            isCnPay = true;
        }
    }

    //div for fresh token
    Timer refreshTokenTimer = new Timer(true);

    /**
     * Each run asks the helper singleton to refresh the token; scheduled by doRefreshToken.
     */
    private class refreshTokenTimerTask extends TimerTask {
        public void run() {
            Log.d("CH_log", "refreshTokenTimerTask");
            GBHttpHelper.getInstance().refreshTokenRequest();
        }
    }

    /**
     * Google mode checks the gameCode, the click guard and the login state, adds the role fields,
     * then requests an order id whose callback opens the pay screen; the other mode needs only a
     * role name.
     */
    public void pay(Bundle bundle) {
        if (getInstance().getGoogleMode()) {
            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(mActivity, "尚未初始化");
                return;
            }

            // Example: a second tap 1000 ms after the first finds the flag false and gets the
            // toast; after 3000 ms the timer has set it back to true.
            if (isCnPay == false) {
                CustomerToast.showToast(mActivity, "請勿連續點擊");
                return;
            } else {
                isCnPay = false;
            }

            Log.d("CH_log", "GBSdkAPI_pay");
            // Scheduled before the activity and login checks, so the guard reopens even when this
            // call returns early below.
            timer.schedule(new MyTimerTask(), 3000);

            if (mActivity != null) {

                // Uses the httpHelper field, which is set only by init with the agreement accepted
                // or by logout.
                if (!httpHelper.isLogin) {
                    Log.d("CH_log", "httpHelper is not login");
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
                    return;
                }

                IGBCallback callback = new IGBCallback() {
                    @Override
                    public void onResponse(Result result) {

                        Log.d("CH_log", "getGooglePlayOrderIdRequest onResponse");

                        // The outcome is read from the shared PayResult instance, not from the
                        // result argument. On code 0 the Nortalio order id is added to the
                        // caller's own bundle, which then carries the role fields as well.
                        PayResult payResult = PayResult.getInstance();
                        if (payResult.getCode() == 0) {
                            Intent intent = new Intent();
                            bundle.putString("nortalio_orderId", payResult.getNortalioOrderId());
                            intent.putExtras(bundle);
                            intent.setClass(mActivity, NortalioPayActivity.class);
                            mActivity.startActivity(intent);
                        } else {
                            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_get_heima_oriderid_fail"));
                            payResult.setType(GBConstants.GBCallbackType.PAY);
                            notifyChanged(payResult);

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A request error is reported to listeners as a PAY result with code 2 and
                        // status "Failure", using the shared PayResult instance.
                        e.printStackTrace();
                        Log.d("CH_log", "getGooglePlayOrderIdRequest onError");

                        CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_get_heima_oriderid_fail"));
                        PayResult payResult = PayResult.getInstance();
                        payResult.setCode(2);
                        payResult.setMessage("返回失败");
                        payResult.setStatus("Failure");
                        payResult.setType(GBConstants.GBCallbackType.PAY);
                        notifyChanged(payResult);

                    }
                };

                // These are the values stored by the last doEnterGame call, so they are null if it
                // has not run.
                bundle.putString("roleId", roleID);
                bundle.putString("roleName", roleName);
                bundle.putString("serverId", serverId);
                bundle.putString("roleLevel", roleLevel);

                Log.d("CH_log", "getGooglePlayOrderIdRequest");
                // The bundle now holds both the caller's purchase data and the role fields, and
                // onResponse later adds the order id to it.
                httpHelper.getGooglePlayOrderIdRequest(bundle, callback);
            }
        } else {
            // This path checks only that a role name is stored; it does not test the login or init
            // state.
            if (getInstance().roleName == null) {
                CustomerToast.showToast(mActivity, "尚未進入遊戲");
            } else {
                // Ignores a second tap that BaseFragment's double-click check reports as too fast.
                if (!BaseFragment.isFastDoubleClick()) {

                    Intent intent = new Intent(mActivity, NortalioThirdPayActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Resets the counter, then hands the callback directly to the helper's verify request.
     */
    public void verifyOrder(IGBCallback igbCallback) {
        Log.d("CH_log", "verifyOrder");
        countOfVerifyOrder = 0;
        httpHelper.verifyOrderRequest(igbCallback);
    }

    /**
     * Trims both inputs before sending them; any exception raised here, for example from trimming
     * a null account or password, is reported as a failed LOGIN result with code 2 and login type
     * 1.
     */
    @Override
    public void commonLogin(Activity activity, String acct, String pwd) {
        Log.d("CH_log", "GBSdkAPI_Login");
        this.mActivity = activity;

        if (mActivity != null) {
            try {
                // A missing access token is treated as not initialized: it is only logged, and no
                // callback is sent.
                if (httpHelper.accessToken != null) {
                    httpHelper.commonLoginRequest(mActivity, acct.trim(), pwd.trim());
                } else {
                    Log.d("CH_log", "GBSdkAPI_error:尚未INIT");
                }
            } catch (Exception e) {
                LoginResult loginResult = new LoginResult();
                loginResult.setType(GBConstants.GBCallbackType.LOGIN);
                loginResult.setLoginType(1);
                loginResult.setStatus("fail");
                loginResult.setCode(2);
                loginResult.setMessage("尚未認證");
                notifyChanged(loginResult);

                Log.d("CH_log", "GBSdkAPI_error:" + e);
            }
        }
    }

    public void readNotice() {
        Intent intent = new Intent(mActivity, NortalioLoginActivity.class);
        intent.putExtra("login_key", "notice");
        mActivity.startActivity(intent);
    }

    public void updatePassword() {
        Intent intent = new Intent(mActivity, NortalioLoginActivity.class);
        intent.putExtra("login_key", "update_password");
        mActivity.startActivity(intent);
    }

    /**
     * Delegates to the helper using the stored activity.
     */
    public void getPersonalInfo() {
        httpHelper.PersonalInfoRequest(mActivity);
    }

    /**
     * The role fields are stored before any check, so even a call that is rejected below updates
     * the values that pay later sends.
     */
    public void doEnterGame(GBStatisticsParames mStatisticsData) {
        GBLog.i("invoke:doEnterGame");
        Log.d("CH_log", "GBSdkAPI_doEnterGame");
        this.roleID = mStatisticsData.getRoleId();
        this.roleName = mStatisticsData.getRoleName();
        this.serverId = mStatisticsData.getServerId();
        this.roleLevel = mStatisticsData.getRoleLevel();

        if (GBHttpHelper.getInstance().gameCode == null) {
            CustomerToast.showToast(mActivity, "尚未初始化");
            return;
        }

        if (!httpHelper.isLogin) {
            Log.d("CH_log", "httpHelper is not login");
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
            return;
        }

        // Empty and null role names are both rejected, and the same rule applies to the server id
        // below.
        if (this.roleName == null || this.roleName.equals("")) {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_role_name_error"));
            return;
        }

        if (this.serverId == null || this.serverId.equals("")) {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_server_id_error"));
            return;
        }

        // Only the server id is sent; the role fields stay local for pay.
        httpHelper.pushServerIdRequest(serverId);
    }

    public void logAchievedAppEvent() {
    }

    /**
     * Uses the same init and login guards as doEnterGame, then logs the create-role event to
     * Facebook and to AppsFlyer.
     */
    public void logCreateRoleEvent() {
        if (GBHttpHelper.getInstance().gameCode == null) {
            CustomerToast.showToast(mActivity, "尚未初始化");
            return;
        }

        if (!httpHelper.isLogin) {
            Log.d("CH_log", "httpHelper is not login");
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
            return;
        }

        // A new logger bound to the current activity replaces the one created in init.
        logger = AppEventsLogger.newLogger(mActivity);
        // facebook
        logger.logEvent("FBSDKAppEventNameCreateRole");
        // appsflyer
        gbAppsFlyer.doGBCreateRole();
    }

    /**
     * Keys 1 and 3 both log the normal-account event; key 2 logs Facebook and key 4 logs guest;
     * any other key logs nothing. Uses the logger and AppsFlyer wrapper set in init.
     */
    public void logFirstUserTypeEvent(int key) {
        Log.d("CH_log", "logFirstUserTypeEvent :" + key);
        switch (key) {
            case 1:
                // 1 => GB account
                logger.logEvent("FBSDKAppEventNameFirstUserType_Normal");
                gbAppsFlyer.doGBFirstUserType("normal");
                break;
            case 2:
                // 2 => Facebook account
                logger.logEvent("FBSDKAppEventNameFirstUserType_Facebook");
                gbAppsFlyer.doGBFirstUserType("facebook");
                break;
            case 3:
                // 3 => GB account
                logger.logEvent("FBSDKAppEventNameFirstUserType_Normal");
                gbAppsFlyer.doGBFirstUserType("normal");
                break;
            case 4:
                // 4 => Guest account
                logger.logEvent("FBSDKAppEventNameFirstUserType_Guest");
                gbAppsFlyer.doGBFirstUserType("guest");
                break;
            default:
                // no thing to do
                break;
        }
    }

    /**
     * The level string is appended to the event name, so "5" gives
     * "FBSDKAppEventNameAchievedLevel_5"; the same string goes to AppsFlyer.
     */
    public void logAchievedLevelEvent(String achieved_level) {
        if (GBHttpHelper.getInstance().gameCode == null) {
            CustomerToast.showToast(mActivity, "尚未初始化");
            return;
        }

        if (!httpHelper.isLogin) {
            Log.d("CH_log", "httpHelper is not login");
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
            return;
        }

        logger = AppEventsLogger.newLogger(mActivity);
        // facebook
        String eventName = "FBSDKAppEventNameAchievedLevel_" + achieved_level;
        logger.logEvent(eventName);
        // appsflyer
        gbAppsFlyer.doGBAchievedLevel(achieved_level);
    }

    /**
     * Passes the name and price straight to the AppsFlyer wrapper, with no init or login check.
     */
    public void logPurchase(String gamePriceName, int price) {
        gbAppsFlyer.doGBPurchase(gamePriceName, price);
    }

    /**
     * Sends the event to Facebook and AppsFlyer with no guard, relying on the logger and wrapper
     * that init sets up.
     */
    public void logFirstPurchase() {
        // facebook
        logger.logEvent("FBSDKAppEventNameFirstPurchase");
        // appsflyer
        gbAppsFlyer.doGBFirstPurchase();
    }

    public void logFirstPurchase5000() {
        // facebook
        logger.logEvent("FBSDKAppEventNamePurchase5000");
        // appsflyer
        gbAppsFlyer.doGBFirstPurchase5000();
    }

    public void logFirstPurchase10000() {
        // facebook
        logger.logEvent("FBSDKAppEventNamePurchase10000");
        // appsflyer
        gbAppsFlyer.doGBFirstPurchase10000();
    }


    /**
     * Only logs the statistics object; it sends nothing.
     */
    public void doSubmitPayInfo2(GBStatisticsParames mStatisticsData) {
        Log.d("CH_log", "GBSdkAPI_doSubmitPayInfo: " + mStatisticsData.toString());

    }


    /**
     * The permission is checked against the stored mActivity field, while the windows are removed
     * using the activity passed in; below Android N the windows are removed without any check.
     */
    public void hideFloatView(Activity mActivity) {
        Log.d("CH_log", "hideFloatView");
        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(this.mActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    //7.0以上需有悬浮窗权限
            if (checkResult) {
                //destroy
                FloatWindowManager.removeSmallWindow(mActivity);
                FloatWindowManager.removeBigWindow(mActivity);
            }
        } else {
            FloatWindowManager.removeSmallWindow(mActivity);
            FloatWindowManager.removeBigWindow(mActivity);
        }
    }

    /**
     * Creates only the small floating window, and only when permission is granted on Android N and
     * later; older versions skip the check.
     */
    public void showFloatView2(Activity mActivity) {
        Log.d("CH_log", "showFloatView2");
        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(this.mActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {    //7.0以上需有悬浮窗权限
            if (checkResult) {
                FloatWindowManager.createSmallWindow(mActivity);
            }
        } else {
            FloatWindowManager.createSmallWindow(mActivity);
        }
    }

    /**
     * Confirming hides the floating window, finishes the stored mActivity rather than the activity
     * passed in, and then ends the process with System.exit.
     */
    public void showExitDialog(Activity activity) {
        new NortalioDialog(activity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("CH_log", "showExitDialog 確定");
                        hideFloatView(mActivity);

                        mActivity.finish();
                        System.exit(0);
                    }
                },
                "離開",
                "是否退出遊戲？",
                "確定",
                "取消").show();
    }

    /**
     * Set by applySelfPermission and read later by doPermission2, which may run from the dialog's
     * click listener.
     */
    public String[] permissions;

    /**
     * Does nothing below Android M. The first call ever shows an explanation dialog, and later
     * calls request the missing permissions straight away.
     */
    public void applySelfPermission(Activity mAct, String[] permissionsArr, String msg) {
        Log.d("CH_log", "Build.VERSION.SDK_INT :" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //6.0才用动态权限
            mActivity = mAct;
            permissions = permissionsArr;

            SharedPreferences preferences = mActivity.getSharedPreferences("showPermissionMsg", Context.MODE_PRIVATE);
            Boolean isShow = preferences.getBoolean("isShow", false);
            Log.d("CH_log", "isShow :" + isShow);
            if (isShow) {
                doPermission2();
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isShow", true);
                // The flag is saved before the dialog is shown, so the explanation appears at most
                // once, whichever button is pressed.
                editor.commit();
                new NortalioDialog(mActivity,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doPermission2();
                            }
                        },
                        "權限說明",
                        msg,
                        "確定",
                        "取消").show();
            }
        }
    }

    private void doPermission2() {
        Log.d("CH_log", "doPermission2");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //6.0才用动态权限

            List<String> needPermissions = getDeniedPermissions2(permissions);

            // An empty list means everything is already granted, and no request is made.
            if (needPermissions.size() > 0) {
                Log.d("CH_log", "needPermissions.size() > 0");
                // Request code 0 is the value a result handler would receive for this request.
                ActivityCompat.requestPermissions(mActivity, needPermissions.toArray(new String[needPermissions.size()]), 0);
            }
        }
    }


    // 申请权限前判断权限是否可用
    private List<String> getDeniedPermissions2(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String permission : permissions) {
            // A permission is kept when it is not granted, or when the platform says a rationale
            // should be shown for it.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        Log.d("CH_log", "needRequestPermissionList : " + needRequestPermissionList);
        return needRequestPermissionList;
    }

    /**
     * The pattern separates year, month and day with colons, followed by the time in 24-hour
     * format, in the device's default locale and time zone.
     */
    public String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        return mdformat.format(calendar.getTime());
    }

    /**
     * Holds the text for the copy button; it is overwritten by each showPayErrorMsg call.
     */
    public String payErrorCopyMsg;

    public void showPayErrorMsg(Activity act, String title, String nortalioOrderID, String GPAOrderID) {

        // The copied text starts with the title line, while the dialog message leaves it out
        // because the dialog shows it as its title.
        payErrorCopyMsg = title + "\n" + "訂單號:" +
                nortalioOrderID + "\n" + "Google:" +
                GPAOrderID + "\n" + "購買時間:" + getCurrentTime() + "\n" + "請將此截圖提供客服。\n客服將會協助您確認訂單情況!";


        AlertDialog dialog =
                new AlertDialog.Builder(act)
                        .setTitle(title)
                        .setMessage("訂單號:" + nortalioOrderID + "\nGoogle:" + GPAOrderID + "\n" + "購買時間:" + getCurrentTime() + "\n" + "請將此截圖提供客服。\n客服將會協助您確認訂單情況!")
                        .setNegativeButton("複製", null)
                        .setPositiveButton("確認", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();

        // the copy button must not close the dialog, so its listener is set after show
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Buttons exist only once the dialog is shown, so the copy behaviour is attached
                // here; this replaces the default handler that would close the dialog.
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClipboardManager myClipboard;
                        // Uses the stored mActivity for the clipboard and toasts, not the act
                        // passed to showPayErrorMsg.
                        myClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                        ClipData myClip;
                        myClip = ClipData.newPlainText("text", payErrorCopyMsg);
                        myClipboard.setPrimaryClip(myClip);
                        CustomerToast.showToast(mActivity, "複製成功!");
                        CustomerToast.showToast(mActivity, "複製成功!");
                        CustomerToast.showToast(mActivity, "複製成功!");
                    }
                });
            }
        });

        dialog.show();
    }

    public void getSDKVersion(Activity activity) {
        // Reads the version from the given activity's resources but shows the toast on the stored
        // mActivity.
        CustomerToast.showToast(mActivity, activity.getResources().getString(R.string.nortalio_sdk_version));
    }

    /**
     * A target of 1 selects the second host; 0 and any other value fall back to the first.
     */
    public String getMainUrl() {
        switch (target) {
            case 0:
                return "portal-a.example";
            case 1:
                return "portal-b.example";
            default:
                return "portal-a.example";
        }
    }

    /**
     * Only starts NortalioFBID from the given activity; no result is returned here.
     */
    public void getFbID(Activity act) {
        Log.d("CH_log", "getFbID");

        Intent intent = new Intent(act, NortalioFBID.class);
        act.startActivity(intent);
    }

}
