/*
 * Tests in this package extend this class and chain its helpers: launch gets MainActivity to an
 * initialised state, login submits the login screen, and launchLoggedIn waits until the client's
 * token matches the server's. Server answers come over real HTTP, so tests poll with await, which
 * idles the main looper between checks. Results are read back from Robolectric's log: unity() for
 * what Unity received and logged() for any tagged line.
 */
package com.teldelix.google.baa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.nortalio.sdk.R;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowManager;
import com.nortalio.sdk.usersystem.welcome.NortalioWelcomeFragment;
import com.nortalio.server.SdkServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Starts the server stand-in once, resets the SDK's singletons, and drives MainActivity as Unity would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, so one server and its users map are kept for all tests in the JVM. Each test
     * therefore logs in under an account name of its own.
     */
    static SdkServer server;
    /**
     * Set by launch; tests call pause and resume on it to drive the float window.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void resetSdk() throws Exception {
        // Created only once, so the proxy port keeps pointing at the one server that holds the
        // accounts.
        if (server == null) {
            server = new SdkServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        // The SDK keeps its state in static fields that can outlive a test, so the instances,
        // windows and listeners are cleared before each test so that init, login and window state
        // don't carry over.
        reset(GBSdkAPI.class, "instance", null);
        reset(GBSdkAPI.class, "mListeners", new ArrayList<>());
        reset(GBHttpHelper.class, "instance", null);
        reset(PayResult.class, "instance", null);
        reset(FloatWindowManager.class, "smallWindow", null);
        reset(FloatWindowManager.class, "bigWindow", null);
        // Cleared so that a test's first click is not judged against a click time left by the
        // previous test.
        reset(BaseFragment.class, "lastClickTime", 0L);
        NortalioWelcomeFragment.mFragment = null;
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * getDeclaredField finds only fields declared on that class itself, and it throws if the name
     * is wrong; the null target works because these fields are static.
     */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Launches MainActivity after the agreement and the permission explanation, and waits for init. */
    MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // These two flags skip the agreement screen and the permission explanation that StartTest
        // shows on a first run.
        app.getSharedPreferences("GBDemo", Context.MODE_PRIVATE).edit().putBoolean("user_agree", true).commit();
        app.getSharedPreferences("showPermissionMsg", Context.MODE_PRIVATE).edit().putBoolean("isShow", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Init alone is not enough, because the float window test needs fansUrl as well.
        await(() -> GBSdkAPI.getInstance().isInit() && GBHttpHelper.getInstance().fansUrl != null);
        // Clearing the intents means the next getNextStartedActivity returns only what a test
        // starts after launch, such as the login screen.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller.get();
    }

    /** Unity's Login call, then the login screen filled in and submitted. */
    NortalioLoginActivity login(MainActivity main, String account, String password) {
        main.Login(null, null);
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric does not start the screen from the intent, so it is built from it here.
        NortalioLoginActivity login = Robolectric.buildActivity(NortalioLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.nortalio_edit_account)).setText(account);
        ((EditText) login.findViewById(R.id.nortalio_edit_password)).setText(password);
        // Returns right after the click; callers await the server's answer.
        login.findViewById(R.id.nortalio_btn_login).performClick();
        return login;
    }

    MainActivity launchLoggedIn(String account) {
        MainActivity main = launch();
        login(main, account, "secret");
        // Login starts a refresh. The server stores token B, but the client still holds A until
        // the answer arrives. A request sent with A in that gap gets code 4, so this waits until
        // the two match.
        await(() -> logged("CH_log", "refreshTokenTimerTask") && server.users.get(account).optString("token").equals(clientToken()));
        return main;
    }

    /** The refresh that login starts swaps the token at once: the next request must wait for its answer. */
    private static String clientToken() {
        // The client's token is private, so it is read by reflection.
        try {
            Field field = GBHttpHelper.class.getDeclaredField("token");
            field.setAccessible(true);
            return (String) field.get(GBHttpHelper.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs only the main-looper tasks that are due now; delayed tasks need the clock advanced, as
     * LoginTest does.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition after every idle, every 10 ms, for up to 5 seconds of wall time. A
     * condition that is already true returns after one idle, and running out of time fails the
     * test.
     */
    static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** What Unity's GameManager.Receive got, in order. */
    static List<String> unity() {
        // The prefix "GameManager.Receive " is 20 characters long, so substring(20) keeps only the
        // message. ShadowLog.clear empties this list.
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("GameManager.Receive ")).map(msg -> msg.substring(20)).collect(Collectors.toList());
    }

    static boolean logged(String tag, String text) {
        // Matches a substring of any line logged under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
