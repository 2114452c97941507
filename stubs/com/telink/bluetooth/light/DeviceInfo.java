// Stand-in for the BLE-mesh SDK's com.telink.bluetooth.light.DeviceInfo (the SDK is not available
// here): a lamp as found by a scan or as the link's state change reports it.
package com.telink.bluetooth.light;

public class DeviceInfo {

    public String macAddress;
    public int meshAddress;
    /** Link state: 0 connecting, 1 connected, 3 logged in, 4 offline; 10/11 mesh update done/failed; 50/51/52 OTA done/fail/progress. */
    public int status;
}
