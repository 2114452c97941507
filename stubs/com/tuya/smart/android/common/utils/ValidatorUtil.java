/*
 * Stand-in for the cloud SDK's utility class ValidatorUtil: e-mail address check.
 */
package com.tuya.smart.android.common.utils;

import java.util.regex.Pattern;

public class ValidatorUtil {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }
}
