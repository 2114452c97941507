// Stand-in for the cloud SDK's BlueMeshModuleMapBean: which radios a mesh node has.
package com.tuya.smart.sdk.bean;

public class BlueMeshModuleMapBean {
    private BluetoothStatusBean bluetooth;
    private BlueMeshWifiStatusBean wifi;

    public BluetoothStatusBean getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(BluetoothStatusBean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public BlueMeshWifiStatusBean getWifi() {
        return wifi;
    }

    public void setWifi(BlueMeshWifiStatusBean wifi) {
        this.wifi = wifi;
    }
}
