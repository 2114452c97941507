package com.tuya.smart.common;

import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;

/**
 * A lamp of the current mesh as the app keeps it, keyed by its mesh address.
 */
public class DeviceBean {

    /**
     * DeviceTypeUpdater finds a lamp by the low byte of a notification's source, and uses this
     * address in the default name "light-<address>".
     */
    public int meshAddress;
    public int brightness;
    /** Drawable id of the list icon, 0 until init() ran. */
    public int icon;
    public String name;
    public ConnectionStatus status;
    /** Device type; 41215 (0xA0FF) while not yet known. */
    public int type;
    /** Cleared for every cached device when the mesh goes offline. */
    public boolean online;
    /** Raw status of the last online notification. */
    public int rawStatus;
    public String firmware;
    /** Row picked in the OTA list. */
    public boolean selected;
    public DayNightConfig dayNight;
    public SparseArray<AlarmBean> alarms;
    public int red;
    public int green;
    public int blue;
    public int warm;
    public int cold;
    /** Cloud device id. */
    public String netId;
    /** Cloud product id. */
    public String pid;

    /** Recomputes the icon from type and status. */
    public void init() {
        // Call this again whenever type changes; DeviceTypeUpdater sets the type first and then
        // calls it.
        icon = DeviceIconUtils.getDeviceIcon(this);
    }
}
