/*
 * Stand-in for the cloud SDK's utility class StringUtils: substring that tolerates a null text and
 * indexes outside it (they are clamped to the text).
 */
package com.tuya.smart.android.common.utils;

public class StringUtils {

    public static String substring(String text, int start, int end) {
        if (text == null) {
            return null;
        }
        int from = Math.max(0, Math.min(start, text.length()));
        int to = Math.max(from, Math.min(end, text.length()));
        return text.substring(from, to);
    }
}
