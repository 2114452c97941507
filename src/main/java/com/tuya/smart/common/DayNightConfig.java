package com.tuya.smart.common;

/**
 * Day/night schedule of a lamp or group: a sunset start with duration and a sunrise start with
 * duration, each switched on or off.
 */
public class DayNightConfig {

    /**
     * Start times are split into hour and minute fields.
     */
    public int dayStartHours;
    public int dayStartMinute;
    public int dayDurTime;
    /**
     * Each part is switched separately; a false flag keeps that part's times.
     */
    public boolean dayIsOpen;
    public int nightStartHours;
    public int nightStartMinute;
    public int nightDurTime;
    public boolean nightIsOpen;
}
