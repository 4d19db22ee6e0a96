/*
 * Checks the first-run order. Without the stored agreement, MainActivity starts AgreeActivity and
 * shows the permission explanation, and init waits until the agree button is clicked. After init,
 * the overlay prompt appears, and it appears again on a later launch unless overlays are allowed.
 */
package com.teldelix.google.baa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.nortalio.sdk.R;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.AgreeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

public class StartTest extends SdkTestBase {
    @Test
    public void firstLaunchAgreesThenInitsAndExplainsPermissionsOnce() {
        // Built directly rather than through launch, so neither preference flag is set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent agree = shadowOf(main).getNextStartedActivity();
        assertEquals(AgreeActivity.class.getName(), agree.getComponent().getClassName());
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("權限說明", shadowOf(explanation).getTitle());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the explanation asks for storage permission.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains("android.permission.READ_EXTERNAL_STORAGE"));
        shadowOf(main).clearNextStartedActivities();

        assertFalse(GBSdkAPI.getInstance().isInit());
        // Clicking agree stores the same user_agree flag that launch writes directly, and only
        // then does init finish.
        Robolectric.buildActivity(AgreeActivity.class, agree).setup().get().findViewById(R.id.nortalio_btn_agree).performClick();
        assertTrue(main.getSharedPreferences("GBDemo", Context.MODE_PRIVATE).getBoolean("user_agree", false));
        await(GBSdkAPI.getInstance()::isInit);
        assertTrue(logged("Unity", "InitResult{type=INIT, code=0"));

        AlertDialog floatPrompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("懸浮窗授權", shadowOf(floatPrompt).getTitle());
        floatPrompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        // A second launch shows the overlay prompt again, because overlays are still not allowed.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("懸浮窗授權", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void noFloatPromptWhenOverlaysAreAllowed() {
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        // launch's flags skip the explanation, and with overlays allowed there is no prompt, so no
        // dialog is shown at all.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
