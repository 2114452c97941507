/*
 * Stand-in for the cloud SDK's utility class L (its logger). Written from what the app calls:
 * d, e and mqtt log through android.util.Log and keep the lines; writeLocal appends the kept lines
 * to a log file in the app's files folder.
 */
package com.tuya.smart.android.common.utils;

import android.content.Context;
import android.util.Log;

import com.tuya.smart.sdk.TuyaSdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class L {

    private static final List<String> sLines = new ArrayList<>();

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        keep("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        keep("E", tag, msg);
    }

    public static void mqtt(String tag, String msg) {
        Log.i(tag, msg);
        keep("MQTT", tag, msg);
    }

    /** Appends the lines logged since the last call to files/tuya_sdk.log. */
    public static void writeLocal() {
        Context context = TuyaSdk.getApplication();
        if (context == null) {
            return;
        }
        List<String> lines;
        synchronized (sLines) {
            lines = new ArrayList<>(sLines);
            sLines.clear();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(context.getFilesDir(), "tuya_sdk.log"), true);
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            Log.e("L", "writeLocal: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void keep(String level, String tag, String msg) {
        synchronized (sLines) {
            sLines.add(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg);
        }
    }
}
