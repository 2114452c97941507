// Stand-in for the cloud SDK's IGroupListener: group state listener.
package com.tuya.smart.sdk.api;

public interface IGroupListener {
    void onDpUpdate(String dps);
    void onStatusChanged(boolean online);
    void onNetworkStatusChanged(boolean status);
}
