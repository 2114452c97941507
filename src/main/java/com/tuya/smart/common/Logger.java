package com.tuya.smart.common;

import android.util.Log;

/**
 * The app's tagged log.
 */
public class Logger {

    /**
     * Logs at Android info level under the caller's tag.
     */
    public static void infoWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }
}
