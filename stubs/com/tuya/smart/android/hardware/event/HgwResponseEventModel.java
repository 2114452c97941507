// Stand-in for the cloud SDK's HgwResponseEventModel: posted on the SDK event bus.
package com.tuya.smart.android.hardware.event;

import com.tuya.smart.android.hardware.intranet.HgwResponse;

public class HgwResponseEventModel {
    private String gwId;
    private HgwResponse response;

    public HgwResponseEventModel() {
    }

    public HgwResponseEventModel(String gwId, HgwResponse response) {
        this.gwId = gwId;
        this.response = response;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public HgwResponse getResponse() {
        return response;
    }

    public void setResponse(HgwResponse response) {
        this.response = response;
    }
}
