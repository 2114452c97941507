// Stand-in for the cloud SDK's DpResp: the data points of a device.
package com.tuya.smart.android.device.api.response;

import java.util.Map;

public class DpResp {
    private String devId;
    private String gwId;
    private Map<String, Object> dps;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }
}
