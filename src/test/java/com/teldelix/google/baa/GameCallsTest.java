/*
 * Robolectric tests that drive the game-facing calls of MainActivity and GBSdkAPI and check their
 * visible effects: analytics lines in the log, toasts, alert dialogs, started activities, the list
 * returned by unity() and the records kept by the test server. Role events go through CustomCall
 * with a string array built by role. Checks wait with idle or await because server replies reach
 * the main looper from worker threads. ShadowLog is cleared between phases where a test must show
 * that something was not logged.
 */
package com.teldelix.google.baa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.nortalio.sdk.R;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.other.NortalioFBID;
import com.nortalio.sdk.usersystem.AgreeActivity;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class GameCallsTest extends SdkTestBase {
    /**
     * Fixed slots: event, role id r7, name, level, server id, the constant 二服, t, and last the
     * previous level, which is null except in level-up checks.
     */
    private static String[] role(String event, String name, String serverId, String level, String levelBefore) {
        return new String[]{event, "r7", name, level, serverId, "二服", "t", levelBefore};
    }

    /**
     * Returns only the newest toast, so each assertion must come right after the toast it expects.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void createRoleLogsFacebookAndAppsFlyerEvents() {
        // Needs a logged-in session; the next test makes the same call without login.
        launchLoggedIn("creator").CustomCall(role("CreateRole", "勇者", "s2", "1", null), null);
        idle();
        assertTrue(logged("Facebook", "FBSDKAppEventNameCreateRole"));
        assertTrue(logged("AppsFlyer", "af_create_role"));
    }

    @Test
    public void roleEventsBeforeLoginGiveTheLoginToast() {
        // Without login the call stops at the 請先登入 toast and logs no Facebook event.
        launch().CustomCall(role("CreateRole", "勇者", "s2", "1", null), null);
        idle();
        assertEquals("請先登入", toast());
        assertFalse(logged("Facebook", "CreateRole"));
    }

    @Test
    public void enterServerKeepsTheRoleAndTheServerRecordsIt() {
        MainActivity main = launchLoggedIn("enter");
        main.CustomCall(role("EnterServer", "勇者", "s2", "3", null), null);
        // Waits until the test server's record for the user enter shows s2 before reading the role
        // name.
        await(() -> "s2".equals(server.users.get("enter").optString("server_id")));
        assertEquals("勇者", GBSdkAPI.getInstance().roleName);
        // An empty name and then an empty server id are each refused with their own toast.
        main.CustomCall(role("EnterServer", "", "s3", "3", null), null);
        idle();
        assertEquals("角色名稱錯誤", toast());
        main.CustomCall(role("EnterServer", "勇者", "", "3", null), null);
        idle();
        assertEquals("伺服器編號錯誤", toast());
    }

    @Test
    public void levelUpLogsSevenAndTenOnlyWhenCrossed() {
        MainActivity main = launchLoggedIn("climber");
        // From level 5 to 12 both thresholds are crossed: Facebook logs the level-7 event and
        // AppsFlyer the level-10 map.
        main.CustomCall(role("LevelUp", "勇者", "s2", "12", "5"), null);
        idle();
        assertTrue(logged("Facebook", "FBSDKAppEventNameAchievedLevel_7") && logged("AppsFlyer", "{af_level=10}"));
        // Cleared so the next check sees only what the second call logs.
        ShadowLog.clear();
        // From 7 to 8 no threshold is newly crossed, because 7 was already the previous level.
        main.CustomCall(role("LevelUp", "勇者", "s2", "8", "7"), null);
        idle();
        assertFalse(logged("Facebook", "AchievedLevel") || logged("AppsFlyer", "af_level"));
    }

    @Test
    public void buildingLevelUpAndInitAreOnlyLogged() {
        MainActivity main = launch();
        main.CustomCall(role("BuildingLevelUp", "勇者", "s2", "4", null), null);
        // Init with null arguments is expected only to log SDK Init OK!.
        main.Init(null, null);
        idle();
        assertTrue(logged("Unity", "MBuildingLevelUp") && logged("Unity", "SDK Init OK!"));
        // Neither call may send anything to unity().
        assertTrue(unity().isEmpty());
    }

    @Test
    public void personalInfoAndNoticeComeFromTheServer() {
        MainActivity main = launchLoggedIn("member");
        GBSdkAPI.getInstance().getPersonalInfo();
        // Polls until the member dialog appears, because the reply travels through a worker thread
        // and then the main looper.
        await(() -> "會員資料".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("帳號：member\n"));
        GBSdkAPI.getInstance().readNotice();
        // readNotice only starts NortalioLoginActivity, so the test builds that activity from the
        // started intent.
        NortalioLoginActivity notice = Robolectric.buildActivity(NortalioLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView text = notice.findViewById(R.id.nortalio_txt_login_title);
        // In notice mode the notice text lands in the title view.
        await(() -> text.getText().toString().startsWith("伺服器維護公告"));
    }

    @Test
    public void updatePasswordRefusesAWrongOldPassword() throws Exception {
        MainActivity main = launchLoggedIn("changer");
        GBSdkAPI.getInstance().updatePassword();
        NortalioLoginActivity screen = Robolectric.buildActivity(NortalioLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // In password mode the account field holds the old password.
        EditText oldPassword = screen.findViewById(R.id.nortalio_edit_account);
        ((EditText) screen.findViewById(R.id.nortalio_edit_password)).setText("newer");
        oldPassword.setText("wrong");
        screen.findViewById(R.id.nortalio_btn_login).performClick();
        // A wrong old password gets the server's refusal toast, and the screen stays open.
        await(() -> "舊密碼錯誤".equals(toast()));
        oldPassword.setText("secret");
        screen.findViewById(R.id.nortalio_btn_login).performClick();
        // The correct old password makes the screen finish, and the server then holds the new
        // password.
        await(screen::isFinishing);
        assertEquals("newer", server.users.get("changer").getString("password"));
    }

    @Test
    public void facebookIdVersionAndAgreement() {
        MainActivity main = launch();
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        // getFbID only starts NortalioFBID; building the activity from the started intent runs its
        // onCreate.
        sdk.getFbID(main);
        Robolectric.buildActivity(NortalioFBID.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("尚未登入 Facebook", toast());
        // With a token set, the activity copies its user id into facebookID.
        AccessToken.setCurrentAccessToken(new AccessToken("fb42"));
        sdk.getFbID(main);
        Robolectric.buildActivity(NortalioFBID.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("fb42", sdk.facebookID);
        sdk.getSDKVersion(main);
        assertEquals("SDK 版本：1.0", toast());
        sdk.agreeShow();
        // agreeShow starts the agreement screen.
        assertEquals(AgreeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statisticsReachFacebookAndAppsFlyer() {
        launchLoggedIn("counter");
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        // Four keys are logged, but only the three user types below are asserted.
        for (int key = 1; key <= 4; key++) {
            sdk.logFirstUserTypeEvent(key);
        }
        sdk.logFirstPurchase();
        sdk.logFirstPurchase5000();
        sdk.logFirstPurchase10000();
        for (String event : new String[]{"FirstUserType_Normal", "FirstUserType_Facebook", "FirstUserType_Guest", "FirstPurchase", "Purchase5000", "Purchase10000"}) {
            assertTrue(event, logged("Facebook", "FBSDKAppEventName" + event));
        }
        for (String event : new String[]{"{af_user_type=normal}", "{af_user_type=facebook}", "{af_user_type=guest}", "af_first_purchase", "af_purchase_5000", "af_purchase_10000"}) {
            assertTrue(event, logged("AppsFlyer", event));
        }
        assertTrue(sdk.isLogin() && sdk.isInit());
        assertEquals("portal-a.example", sdk.getMainUrl());
        // Changing target switches the host that getMainUrl returns, which both the requests and
        // the pay page read.
        sdk.target = 1;
        assertEquals("portal-b.example", sdk.getMainUrl());
    }

    @Test
    public void backKeyExitAndAlertDialogs() {
        MainActivity main = launch();
        // The back key opens the exit confirmation dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("是否退出遊戲？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        main.ExitGame();
        idle();
        // The negative button keeps the game running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        main.ShowKeyBackAlert("確定要離開嗎？");
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("確定要離開嗎？", shadowOf(alert).getMessage());
        // The positive button of the custom alert sends KeyBackConfirm卍 as the first unity()
        // message.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("KeyBackConfirm卍", unity().get(0));
        main.BackKeyDown();
        idle();
        // BackKeyDown leaves the latest dialog unchanged, so it opens no new dialog.
        assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());
        main.ExitGame();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the positive button of the exit dialog finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void macAndIpAddress() throws Exception {
        MainActivity main = launch();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Without an IP address the result is the MAC, then the | separator, then nothing.
        assertEquals("02:11:22:33:44:55|", main.QueryMacIpAddress());
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{1, 2, 3, 4}));
        // Once an address is set, it follows the separator in dotted form.
        assertEquals("02:11:22:33:44:55|1.2.3.4", main.QueryMacIpAddress());
    }

    @Test
    public void callbacksAreNotifiedInOrderAndRemovedByIdentity() {
        List<String> calls = new ArrayList<>();
        // first is registered twice so the test can show that duplicates are kept.
        IGBCallback first = listener(calls, "first"), second = listener(calls, "second");
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        sdk.registeredCallback(first);
        sdk.registeredCallback(second);
        sdk.registeredCallback(first);
        GBSdkAPI.notifyChanged(new Result());
        sdk.unregisteredCallback(first);
        GBSdkAPI.notifyChanged(new Result());
        // The first broadcast calls first, second, first in registration order. After one
        // unregister the second broadcast calls second then first, so unregistering removed only
        // the earliest copy.
        assertEquals(List.of("first", "second", "first", "second", "first"), calls);
    }

    /**
     * Records only the name on each response; errors are ignored.
     */
    private static IGBCallback listener(List<String> calls, String name) {
        return new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                calls.add(name);
            }

            @Override
            public void onError(Exception e) {
            }
        };
    }
}
