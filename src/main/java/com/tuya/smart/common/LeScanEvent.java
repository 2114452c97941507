package com.tuya.smart.common;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

/** A scan result (a lamp found), or the end of a scan (completed after results, timeout without). */
public class LeScanEvent extends Event<String> {

    /**
     * The type string tells a found lamp (LE_SCAN) from the two ways a scan can end.
     */
    public static final String LE_SCAN = "com.telink.bluetooth.light.EVENT_LE_SCAN";
    public static final String LE_SCAN_COMPLETED = "com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED";
    public static final String LE_SCAN_TIMEOUT = "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT";

    private final DeviceInfo deviceInfo;

    /**
     * deviceInfo is stored as passed, null included. Nothing checks it against the type.
     */
    public LeScanEvent(String type, DeviceInfo deviceInfo) {
        super(type);
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
