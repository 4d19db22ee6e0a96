/*
 * Receiver for SDK outcomes: onResponse gets a Result, and onError gets the failure.
 */
package com.nortalio.sdk.callback;

public interface IGBCallback {
    void onResponse(Result result);

    void onError(Exception e);
}
