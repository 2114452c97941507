// Stand-in for the cloud SDK's CloudControlBean2: a dp report or command relayed by the cloud.
package com.tuya.smart.android.device.bean;

import java.util.Map;

public class CloudControlBean2 {
    private String cid;
    private String devId;
    private int ctype;
    private Map<String, Object> dps;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }
}
