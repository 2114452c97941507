// Stand-in for the cloud SDK's BlueMeshWifiStatusBean: Wi-Fi module status of a mesh gateway.
package com.tuya.smart.sdk.bean;

public class BlueMeshWifiStatusBean {
    private boolean isOnline;

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
