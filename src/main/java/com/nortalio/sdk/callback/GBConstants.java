/*
 * Names which SDK operation a Result reports: init, login, pay or logout.
 */
package com.nortalio.sdk.callback;

public class GBConstants {
    public enum GBCallbackType {
        INIT, LOGIN, PAY, LOGOUT
    }
}
