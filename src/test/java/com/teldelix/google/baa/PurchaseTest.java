/*
 * Covers purchases that Unity requests through PurchaseGoods: the guards checked before an order,
 * the order from SdkServer, the billing step through the BillingClient stub, server verification,
 * the failure dialog, and the web pay page used outside Google mode. Results are read from the
 * last line Unity received, from toasts and dialogs, and from the clipboard.
 */
package com.teldelix.google.baa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.other.NortalioThirdPayActivity;
import com.nortalio.sdk.payment.NortalioPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends SdkTestBase {
    /**
     * Field 3 and field 4 show up as af_content_id and af_revenue in the AppsFlyer event. Field 4
     * must parse as a whole number: "30.5" throws NumberFormatException in purchaseGuards.
     */
    private static final String[] GOODS = {"o100", "gem_60", "g3", "60 寶石", "30", "u9", "hero", "s1"};

    /**
     * Robolectric starts no activity by itself, so the pay screen is built from the captured
     * intent. The unpaid test reads its answer right after this call, so setting up that screen
     * must already produce the callback.
     */
    private void buy(MainActivity main) {
        main.PurchaseGoods(GOODS, null);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Robolectric.buildActivity(NortalioPayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Throws IndexOutOfBoundsException if Unity has received nothing yet.
     */
    private static String lastToUnity() {
        return unity().get(unity().size() - 1);
    }

    @Test
    public void unpaidPurchaseAnswersOne() {
        // No payNext was called, so the billing stub returns null and the purchase counts as
        // unpaid, which gives code 1.
        buy(launchLoggedIn("unpaid"));
        assertEquals("PurchaseCallback卍1", lastToUnity());
    }

    @Test
    public void paidPurchaseIsVerifiedAndLogged() {
        MainActivity main = launchLoggedIn("payer");
        // Arms exactly one paid purchase. Its non-empty token passes /verify once, because the
        // server refuses any purchase token it has already seen.
        BillingClient.payNext("GPA.1", "purchase-1");
        buy(main);
        await(() -> unity().contains("PurchaseCallback卍0"));
        assertTrue(logged("AppsFlyer", "af_purchase {af_revenue=30, af_content_id=60 寶石}"));
        assertEquals(1, GBSdkAPI.getInstance().countOfVerifyOrder);
    }

    @Test
    public void refusedVerifyShowsThePayErrorDialog() {
        MainActivity main = launchLoggedIn("refused");
        // An empty purchase token makes /verify answer code 6, so Unity gets 1 and the error
        // dialog opens.
        BillingClient.payNext("GPA.2", "");
        buy(main);
        await(() -> unity().contains("PurchaseCallback卍1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("訂單號:" + PayResult.getInstance().getNortalioOrderId() + "\nGoogle:GPA.2"));
        // The negative button copies the failure text. Its first line is the server's code 6
        // message, followed by the same order id as in the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        String copied = main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("訂單驗證失敗\n訂單號:" + PayResult.getInstance().getNortalioOrderId()));
    }

    @Test
    public void orderRefusedByTheServerAnswersItsCode() throws Exception {
        MainActivity main = launchLoggedIn("expired");
        // The client still sends its old token, which no longer matches any user, so /order
        // answers code 4 and no pay screen starts.
        server.users.get("expired").put("token", "expired");
        main.PurchaseGoods(GOODS, null);
        // Waits past the login callback for the answer to this purchase.
        await(() -> !lastToUnity().startsWith("LoginCallback"));
        assertEquals("PurchaseCallback卍1", lastToUnity());
        assertEquals("取得訂單失敗", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void purchaseGuards() {
        Robolectric.buildActivity(MainActivity.class).setup().get().PurchaseGoods(GOODS, null);
        idle();
        assertEquals("尚未初始化", ShadowToast.getTextOfLatestToast());
        // Initialised but not logged in.
        MainActivity main = launch();
        main.PurchaseGoods(GOODS, null);
        idle();
        assertEquals("請先登入", ShadowToast.getTextOfLatestToast());
        // An immediate second call gets the repeat-click toast instead of the login one.
        main.PurchaseGoods(GOODS, null);
        idle();
        assertEquals("請勿連續點擊", ShadowToast.getTextOfLatestToast());
        String[] badAmount = GOODS.clone();
        badAmount[4] = "30.5";
        // A fractional amount throws out of PurchaseGoods itself, before any toast and before any
        // answer to Unity.
        assertThrows(NumberFormatException.class, () -> main.PurchaseGoods(badAmount, null));
        // Only the three guard toasts were shown; the throwing call added none, and none of the
        // four calls started a screen.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void outsideGoogleModeOpensThePayPageForTheEnteredRole() {
        MainActivity main = launchLoggedIn("web");
        // Before EnterServer no role is known, so pay only toasts.
        GBSdkAPI.getInstance().setGoogleMode(false);
        GBSdkAPI.getInstance().pay(new Bundle());
        assertEquals("尚未進入遊戲", ShadowToast.getTextOfLatestToast());
        // The EnterServer fields give role r7 named 勇者 on server s2. In the URL checked below, the
        // name appears as its UTF-8 bytes percent-encoded: 勇者 becomes %E5%8B%87%E8%80%85.
        main.CustomCall(new String[]{"EnterServer", "r7", "勇者", "3", "s2", "二服", "t"}, null);
        idle();
        GBSdkAPI.getInstance().pay(new Bundle());
        NortalioThirdPayActivity page = Robolectric.buildActivity(NortalioThirdPayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The pay page's WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://portal-a.example/pay?game_code=BAA&server_id=s2&role_id=r7&role_name=%E5%8B%87%E8%80%85", shadowOf(webView).getLastLoadedUrl());
    }
}
