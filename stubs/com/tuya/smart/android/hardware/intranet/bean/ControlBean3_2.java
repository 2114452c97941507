// Stand-in for the cloud SDK's ControlBean3_2: a LAN control frame body.
package com.tuya.smart.android.hardware.intranet.bean;

import java.util.Map;

public class ControlBean3_2 {
    private String devId;
    private String uid;
    private long t;
    private Map<String, Object> dps;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }
}
