package com.alibaba.wireless.security.jaq;

/**
 * Stand-in for the Alibaba JAQ security library's exception: carries the signer's error code.
 */
public class JAQException extends Exception {

    private final int errorCode;

    public JAQException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
