// Stand-in for the cloud SDK's GwUpdateEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

public class GwUpdateEventModel {
    private String gwId;

    public GwUpdateEventModel() {
    }

    public GwUpdateEventModel(String gwId) {
        this.gwId = gwId;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }
}
