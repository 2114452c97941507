/*
 * Stand-in for the cloud SDK's utility class Base64: decodes Base64 text given as bytes.
 */
package com.tuya.smart.android.common.utils;

public class Base64 {

    public static byte[] decodeBase64(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
