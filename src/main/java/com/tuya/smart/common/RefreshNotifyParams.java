package com.tuya.smart.common;

/** Parameters of the light service's notify refresh: how often and how far apart. */
public class RefreshNotifyParams {

    /**
     * Both fields are 0 until set. Nothing here rejects negative values.
     */
    private int repeatCount;
    private int interval;

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /** Milliseconds between two refreshes. */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getInterval() {
        return interval;
    }
}
