// Stand-in for the BLE-mesh SDK's com.telink.bluetooth.light.NotificationInfo (the SDK is not
// available here): a notification a lamp sends, with its source address and payload.
package com.telink.bluetooth.light;

public class NotificationInfo {

    public int src;
    public byte[] params;
}
