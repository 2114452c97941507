package com.tuya.smart.common;

import java.nio.charset.Charset;

public class CryptoUtils {

    /** The UTF-8 bytes of value, zero-padded or cut to length (mesh name and password of a login). */
    public static byte[] padToLength(String value, int length) {
        // The result always has exactly length bytes, with trailing zeros when value is shorter; a
        // null value throws.
        byte[] padded = new byte[length];
        byte[] bytes = value.getBytes(Charset.forName("UTF-8"));
        // A longer value is cut, which can split a multi-byte UTF-8 character.
        System.arraycopy(bytes, 0, padded, 0, Math.min(bytes.length, length));
        return padded;
    }
}
