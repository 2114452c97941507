// Stand-in for the BLE-mesh SDK's com.telink.bluetooth.light.ConnectionStatus (the SDK is not
// available here): the state of a lamp as its online-status notification reports it.
package com.telink.bluetooth.light;

public enum ConnectionStatus {
    ON, OFF, OFFLINE
}
