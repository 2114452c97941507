package com.tuya.smart.common;

/**
 * One timer of a lamp or of a group.
 */
public class AlarmBean {

    public int id;
    public String desc;
    public int hour;
    public int min;
    /** Week bit mask; 0 = one-shot on mon/day. */
    public int dur;
    public boolean status;
    /** Index into alarm_event_data. */
    public int mode;
    /**
     * Month and day matter only for a one-shot timer, where dur is 0.
     */
    public int mon;
    public int day;
    /** Group (or mesh) address the timer belongs to. */
    public int groId;
    /** Sort key. */
    public int timeSeconds;
}
