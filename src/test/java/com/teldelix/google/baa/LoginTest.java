/*
 * Drives login, logout, the token refresh and the float window through MainActivity's Unity-facing
 * calls against SdkServer, checking what Unity received, the toasts shown and whether the login
 * screen finishes. Each test starts from the singletons SdkTestBase resets, goes through its
 * launch and login helpers, and then polls with await, because the server answers over real HTTP
 * and one pass of the main looper is not enough. Steps that wait on a delay advance the main
 * looper's clock by hand.
 */
package com.teldelix.google.baa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortalio.sdk.R;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class LoginTest extends SdkTestBase {
    @Test
    public void loginSendsTokenToUnityAndWelcomeClosesTheScreen() throws Exception {
        MainActivity main = launch();
        NortalioLoginActivity login = login(main, "hero", "secret");
        await(() -> !unity().isEmpty());
        // The callback has three fields joined by 卍: the name, a 36-character token shaped like
        // the UUIDs that /login hands out, and the user_id stored for the account. /login creates
        // an account it has not seen, so "hero" is in server.users by this point.
        assertTrue(unity().get(0).matches("LoginCallback卍[0-9a-f-]{36}卍" + server.users.get("hero").getString("user_id")));
        idle();
        assertEquals("hero", ((TextView) login.findViewById(R.id.nortalio_account_welcome)).getText().toString());
        // idle runs only tasks that are already due, so the login screen's finish is expected only
        // once the clock moves one second past the welcome.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(login.isFinishing());

        // A second Login after success is expected to answer with the already-logged-in toast.
        main.Login(null, null);
        idle();
        assertEquals("會員已登入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomeRemovedWithinASecondFinishesNothing() {
        NortalioLoginActivity login = login(launch(), "quick", "secret");
        await(() -> !unity().isEmpty());
        idle();
        FragmentManager fragments = login.getSupportFragmentManager();
        // The welcome fragment is removed before the clock moves, which must cancel the delayed
        // finish that is checked below.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.nortalio_login_content)).commitNow();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(login.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndNoCallback() {
        MainActivity main = launch();
        // An empty password fails the server's empty check (code 2) before any account lookup, so
        // "guard" is not created here.
        login(main, "guard", "");
        await(() -> "帳號或密碼不可為空".equals(ShadowToast.getTextOfLatestToast()));
        // This first accepted attempt creates "guard" with the password "right", which makes the
        // "wrong" attempt below fail with code 3.
        login(main, "guard", "right");
        await(GBSdkAPI.getInstance()::isLogin);
        // The logged-in flag is cleared directly so that a third attempt goes through to the
        // server.
        GBHttpHelper.getInstance().isLogin = false;
        login(main, "guard", "wrong");
        await(() -> "密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        // Only the accepted login reaches Unity; the two refused attempts add nothing.
        assertEquals(1, unity().size());
    }

    @Test
    public void loginBeforeInitIsRefused() {
        // Built without launch's preference setup, so the agreement is not stored and init never
        // runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.Login(null, null);
        idle();
        assertEquals("尚未初始化", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsAndInitsAgain() {
        MainActivity main = launchLoggedIn("leaver");
        // A value is stored first so the empty check below shows that logout cleared the file, not
        // that it was empty already.
        main.getSharedPreferences("nortalio_sdk", Context.MODE_PRIVATE).edit().putString("accBindgame", "1").commit();
        // Clearing the log makes index 0 of unity() the logout message, and it ensures the
        // InitResult found below comes from the new init, not from the first one.
        ShadowLog.clear();
        main.Logout(null, null);
        idle();
        assertEquals("LogoutCallback", unity().get(0));
        assertFalse(GBSdkAPI.getInstance().isLogin());
        assertTrue(main.getSharedPreferences("nortalio_sdk", Context.MODE_PRIVATE).getAll().isEmpty());
        await(() -> logged("Unity", "InitResult{type=INIT, code=0"));
    }

    @Test
    public void loginStartsTheTokenRefreshAtTheServer() throws Exception {
        MainActivity main = launch();
        login(main, "refresher", "secret");
        await(() -> !unity().isEmpty());
        // Field 1 of the callback is the token from /login. /refresh_token replaces the stored
        // token with a new UUID, so a stored value that differs from it shows the refresh reached
        // the server.
        String loginToken = unity().get(0).split("卍")[1];
        await(() -> !loginToken.equals(server.users.get("refresher").optString("token")));
    }

    @Test
    public void floatWindowOpensThePanelAndGoesOnPause() {
        // With overlays allowed, no overlay prompt is shown (see StartTest).
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = launchLoggedIn("floater");
        // Window count before the float window appears; the float window is then read at index
        // base.
        int base = windows(main).size();
        controller.pause().resume();
        // Clicking the small window swaps it for the panel, so the count is base + 1 and the panel
        // sits at index base.
        windows(main).get(base).performClick();
        ViewGroup big = (ViewGroup) windows(main).get(base);
        assertEquals(base + 1, windows(main).size());
        // Children 1, 3 and 5 open the notice page, open the fans page whose URL launch waited
        // for, and collapse back to the small window.
        big.getChildAt(1).performClick();
        assertEquals("notice", shadowOf(main).getNextStartedActivity().getStringExtra("login_key"));
        big.getChildAt(3).performClick();
        assertEquals(GBHttpHelper.getInstance().fansUrl, shadowOf(main).getNextStartedActivity().getDataString());
        big.getChildAt(5).performClick();
        assertEquals("會員", ((TextView) windows(main).get(base)).getText().toString());
        controller.pause();
        assertEquals(base, windows(main).size());
    }

    /**
     * The views Robolectric's window manager shadow records for this activity; the test indexes
     * them from the count taken before the float window.
     */
    private static List<View> windows(MainActivity main) {
        return ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
    }
}
