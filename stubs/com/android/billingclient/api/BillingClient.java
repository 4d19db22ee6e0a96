/* Stand-in for Google Play billing: every purchase comes back unpaid, unless a test's own call to payNext made the next one paid. */
package com.android.billingclient.api;

public class BillingClient {
    private static Purchase next;

    public static void payNext(String orderId, String purchaseToken) {
        next = new Purchase(orderId, purchaseToken);
    }

    /**
     * Returns and clears what payNext set, else null; Play Billing reports purchases through a
     * listener.
     */
    public static Purchase purchase(String sku) {
        Purchase purchase = next;
        next = null;
        return purchase;
    }

    public static class Purchase {
        private final String orderId;
        private final String purchaseToken;

        Purchase(String orderId, String purchaseToken) {
            this.orderId = orderId;
            this.purchaseToken = purchaseToken;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }
    }
}
