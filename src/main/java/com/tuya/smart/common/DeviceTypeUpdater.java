package com.tuya.smart.common;

import android.text.TextUtils;

import com.braralor.meshlamp.application.LitecrystalApplication;
import com.telink.bluetooth.light.NotificationInfo;

/** Applies a lamp's device-type answer (GET_DEVICE_TYPE). */
public class DeviceTypeUpdater {

    /**
     * Sets the type (params[0] family, params[1] model) on the cached lamp of the source address,
     * names a lamp that still has its default name "light-<address>" after its type, stores both
     * and refreshes the icon. Returns the lamp, or null when it is not cached.
     */
    public static DeviceBean update(NotificationInfo info) {
        // Only the low byte of the source is used, as 0..255. The cache is keyed by this value.
        int address = info.src & 0xFF;
        DeviceBean device = AppContext.meshDevices == null ? null : AppContext.meshDevices.get(address);
        if (device == null || info.params == null || info.params.length < 2) {
            return null;
        }
        // The type is a big-endian 16-bit value: params 0xA0 and 0xFF give 0xA0FF (41215).
        device.type = (info.params[0] & 0xFF) << 8 | (info.params[1] & 0xFF);
        String typeName = DeviceIconUtils.getDeviceName(device.type, LitecrystalApplication.getApp());
        // A name the user changed is left alone, and an empty type name changes nothing.
        if (!TextUtils.isEmpty(typeName) && ("light-" + address).equals(device.name)) {
            device.name = typeName + "-" + address;
        }
        // The stored row is keyed by the address as text.
        AppContext.getDeviceTable().updateType(String.valueOf(device.type), device.name, String.valueOf(address));
        // This runs after the type is set, so the icon matches the new type.
        device.init();
        return device;
    }
}
