package com.tuya.smart.common;

/**
 * A row of the OTA device list.
 */
public class OtaDeviceItem {

    /**
     * Null until a caller sets it.
     */
    public DeviceBean device;
}
