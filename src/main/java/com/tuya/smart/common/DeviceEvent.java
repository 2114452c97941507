package com.tuya.smart.common;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

/** A change of the light service's link (connecting, connected, logged in, offline, OTA states). */
public class DeviceEvent extends Event<String> {

    /**
     * Listeners compare the event type against this exact string.
     */
    public static final String STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";

    private final DeviceInfo args;

    /**
     * type is the event name. args is kept as the same reference and may be null.
     */
    public DeviceEvent(String type, DeviceInfo args) {
        super(type);
        this.args = args;
    }

    /** The lamp of the link with its status; an OtaDeviceInfo during a firmware update. */
    public DeviceInfo getArgs() {
        return args;
    }
}
