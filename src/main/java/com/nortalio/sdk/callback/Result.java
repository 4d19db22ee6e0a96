/*
 * Common shape of every SDK outcome: the operation type, a numeric code where 0 means success, the
 * server's message and a status word derived from the code. status has no getter and shows only
 * through toString.
 */
package com.nortalio.sdk.callback;

public class Result {
    private GBConstants.GBCallbackType type;
    private int code;
    private String message;
    private String status;

    public GBConstants.GBCallbackType getType() {
        return type;
    }

    public void setType(GBConstants.GBCallbackType type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The runtime class name is used, so a PayResult prints as PayResult{...} and a plain
        // Result as Result{...}.
        return getClass().getSimpleName() + "{type=" + type + ", code=" + code + ", message=" + message + ", status=" + status + "}";
    }
}
