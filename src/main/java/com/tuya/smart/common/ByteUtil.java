/*
 * Builds and reads the byte layout of LAN frames: joins byte arrays, writes and reads 4-byte
 * big-endian ints, and turns bytes into two-digit hex joined by a separator. The int helpers undo
 * each other, so bytesToInt(toBytes(v), 0) gives v back.
 */
package com.tuya.smart.common;

/**
 * Byte helpers for the LAN frames: ints are 4 bytes, big-endian.
 */
public class ByteUtil {

    /**
     * Two passes: the first sums the lengths so the result is allocated once, the second copies
     * the parts in argument order; null parts are skipped, and no parts give an empty array.
     */
    public static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            if (part != null) {
                length += part.length;
            }
        }
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, result, pos, part.length);
                pos += part.length;
            }
        }
        return result;
    }

    public static byte[] toBytes(int value) {
        // Each unsigned shift moves one byte into the low 8 bits and the cast keeps only those, so
        // 0x01020304 gives {1, 2, 3, 4}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int bytesToInt(byte[] data, int offset) {
        // The & 0xff masks stop sign extension, so a byte 0xFF adds 255 rather than -1; it reads
        // data[offset] to data[offset + 3] and throws if fewer than four bytes remain.
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    /**
     * Hex of each byte, joined by separator ("0a:ff:...").
     */
    public static String bytesToString(byte[] data, String separator) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // Masking gives 0..255, so a negative byte still prints as two digits, e.g. -1 gives
            // "ff".
            sb.append(String.format("%02x", data[i] & 0xff));
        }
        return sb.toString();
    }
}
