// Stand-in for the cloud SDK's DevInfoUpdateEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

public class DevInfoUpdateEventModel {
    private String gwId;
    private String devId;

    public DevInfoUpdateEventModel() {
    }

    public DevInfoUpdateEventModel(String gwId, String devId) {
        this.gwId = gwId;
        this.devId = devId;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }
}
