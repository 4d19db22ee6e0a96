/*
 * Unlike the SdkTestBase tests, this resets no SDK state and asserts nothing. It sends HTTP to a
 * new SdkServer, streams Robolectric's log to standard output, and prints the first screen started
 * and the latest dialog.
 */
package com.teldelix.google.baa;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.nortalio.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The start example: the host's part only, MainActivity launched with the server stand-in up, and what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Sends every Log call, including those from the SDK and the stubs, to the console.
        ShadowLog.stream = System.out;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Throws if no screen was started or no dialog was shown. On a fresh launch, StartTest
        // expects AgreeActivity and the permission explanation.
        System.out.println("Screen: " + shadowOf(main).getNextStartedActivity().getComponent().getShortClassName()
                + ", dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
    }
}
