// Stand-in for the BLE-mesh SDK's com.telink.bluetooth.light.OtaDeviceInfo (the SDK is not
// available here): the link's state during a firmware update, with the share sent so far.
package com.telink.bluetooth.light;

public class OtaDeviceInfo extends DeviceInfo {

    /** Percent of the image sent, 0..100. */
    public int progress;
}
