package com.tuya.smart.common;

/**
 * Bytes to a hex string, two lower-case digits per byte (e.g. {0x0A, (byte) 0xFF} gives "0aff").
 */
public class ByteHexEncoder {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] bytes) {
        if (bytes == null) {
            // Null in gives null out, while an empty array gives "".
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits that >> copies in for negative bytes, so (byte) 0xFF
            // gives index 15, not -1.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
