package com.tuya.smart.android.mvp.bean;

/**
 * Stand-in for the cloud SDK's model result (handed to presenters as a Handler message's obj):
 * success with a value, or an error code and message.
 */
public class Result<T> {

    private boolean success;
    private String errorCode;
    private String error;
    private T obj;

    public Result() {
        success = true;
    }

    public Result(T obj) {
        success = true;
        this.obj = obj;
    }

    public Result(String errorCode, String error) {
        success = false;
        this.errorCode = errorCode;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }
}
