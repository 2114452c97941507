// Stand-in for the cloud SDK's IApConnectListener: AP pairing listener.
package com.tuya.smart.android.device.link;

public interface IApConnectListener {
    void onDeviceConnect(String gwId);
    void onActiveError(String code, String error);
}
