// Stand-in for the cloud SDK's DpUpdateEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

public class DpUpdateEventModel {
    private String gwId;
    private String devId;
    private String dp;

    public DpUpdateEventModel() {
    }

    public DpUpdateEventModel(String gwId, String devId, String dp) {
        this.gwId = gwId;
        this.devId = devId;
        this.dp = dp;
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

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }
}
