/*
 * Runs one purchase: the Google Play purchase, then server verification, then a single PAY
 * broadcast, then finish. The order request must already have stored the server order id in the
 * shared PayResult, because verification sends it together with the Google ids set here. Every
 * path ends in finishPay, so listeners always get exactly one PAY result per launch.
 */
package com.nortalio.sdk.payment;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;

/**
 * Buys the bundle's sku through Google Play, has the server verify the purchase and reports the
 * outcome as a PAY result: code 0 when paid and verified, 1 when unpaid, the server's code when
 * refused.
 */
public class NortalioPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // A null purchase means the player did not pay; nothing is sent to the server in that
        // case.
        BillingClient.Purchase purchase = BillingClient.purchase(bundle.getString("sku"));
        if (purchase == null) {
            finishPay(1, "未完成付款");
            return;
        }
        PayResult payResult = PayResult.getInstance();
        // Stored on the shared record because verifyOrderRequest reads the ids from there, not
        // from arguments.
        payResult.setGoogleOrderId(purchase.getOrderId());
        payResult.setPurchaseToken(purchase.getPurchaseToken());
        GBSdkAPI sdk = GBSdkAPI.getInstance();
        sdk.verifyOrder(new IGBCallback() {
            @Override
            public void onResponse(Result result) {
                if (result.getCode() == 0) {
                    // Purchase tracking uses the bundle's productName and amount, and runs only
                    // after a code 0 verification.
                    sdk.logPurchase(bundle.getString("productName"), bundle.getInt("amount"));
                } else {
                    // The error dialog takes the server order id from the bundle's
                    // nortalio_orderId extra, not from the shared record.
                    sdk.showPayErrorMsg(sdk.mActivity, "訂單驗證失敗", bundle.getString("nortalio_orderId"), purchase.getOrderId());
                }
                finishPay(result.getCode(), result.getMessage());
            }

            @Override
            public void onError(Exception e) {
                sdk.showPayErrorMsg(sdk.mActivity, "訂單驗證失敗", bundle.getString("nortalio_orderId"), purchase.getOrderId());
                // Code 2 marks a verification that never got an answer after its retries; the
                // message is the exception text.
                finishPay(2, e.toString());
            }
        });
    }

    /**
     * Writes onto the shared PayResult, so the broadcast object still carries the order ids next
     * to the final code and message. finish comes after the broadcast call.
     */
    private void finishPay(int code, String message) {
        PayResult payResult = PayResult.getInstance();
        payResult.setType(GBConstants.GBCallbackType.PAY);
        payResult.setCode(code);
        payResult.setMessage(message);
        payResult.setStatus(code == 0 ? "success" : "fail");
        GBSdkAPI.notifyChanged(payResult);
        finish();
    }
}
