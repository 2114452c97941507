// Stand-in for the cloud SDK's DevUpdateEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

public class DevUpdateEventModel {
    private String gwId;
    private String devId;

    public DevUpdateEventModel() {
    }

    public DevUpdateEventModel(String gwId, String devId) {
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
