// Stand-in for the cloud SDK's FindDeviceBean: a device found during pairing.
package com.tuya.smart.android.device.bean;

public class FindDeviceBean {
    private String gwId;
    private boolean newVersion;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public boolean getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }
}
