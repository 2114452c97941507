package com.tuya.smart.android.network.util;

/**
 * Stand-in for the cloud SDK's server clock: local time in seconds, corrected by the offset to the
 * time (t) of the last cloud response.
 */
public class TimeStampManager {

    private static final TimeStampManager INSTANCE = new TimeStampManager();

    private volatile long offset;

    public static TimeStampManager instance() {
        return INSTANCE;
    }

    public void setServerTime(long serverSeconds) {
        if (serverSeconds > 0) {
            offset = serverSeconds - System.currentTimeMillis() / 1000;
        }
    }

    public long getCurrentTimeStamp() {
        return System.currentTimeMillis() / 1000 + offset;
    }
}
