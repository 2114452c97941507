/*
 * Stand-in for the cloud SDK's utility class TuyaUtil: protocol version check and string
 * resources looked up by name in the application.
 */
package com.tuya.smart.android.common.utils;

import android.content.Context;

import com.tuya.smart.sdk.TuyaSdk;

public class TuyaUtil {

    /** True when pv (e.g. "2.1") is a number not below min; false for a missing or bad pv. */
    public static boolean checkPvVersion(String pv, float min) {
        if (pv == null) {
            return false;
        }
        try {
            return Float.parseFloat(pv.trim()) >= min;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The application's string resource of that name, or fallback when there is none. */
    public static String getString(String resName, String fallback) {
        Context context = TuyaSdk.getApplication();
        if (context == null) {
            return fallback;
        }
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? fallback : context.getString(id);
    }
}
