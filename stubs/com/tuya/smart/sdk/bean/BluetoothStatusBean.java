// Stand-in for the cloud SDK's BluetoothStatusBean: Bluetooth module status of a mesh node.
package com.tuya.smart.sdk.bean;

public class BluetoothStatusBean {
    private boolean isOnline;

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
