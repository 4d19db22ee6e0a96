/*
 * Payment record shared by every purchase step. The order request stores the server order id, the
 * pay activity adds the Google order id and purchase token, and the verify request reads all three
 * back. There is only one instance, so a later purchase overwrites the fields of an earlier one.
 */
package com.nortalio.sdk.callback;

public class PayResult extends Result {
    private static PayResult instance;
    private String nortalioOrderId;
    private String googleOrderId;
    private String purchaseToken;

    /**
     * Synchronized so that two first calls on different threads cannot each create an instance.
     */
    public static synchronized PayResult getInstance() {
        if (instance == null) {
            instance = new PayResult();
        }
        return instance;
    }

    public String getNortalioOrderId() {
        return nortalioOrderId;
    }

    public void setNortalioOrderId(String nortalioOrderId) {
        this.nortalioOrderId = nortalioOrderId;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
