/*
 * Login outcome; the login request fills in the session token and user id only when the code is 0.
 */
package com.nortalio.sdk.callback;

public class LoginResult extends Result {
    private String token;
    private String userId;
    /**
     * commonLoginRequest sets this to 1 for account-and-password logins.
     */
    private int loginType;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
