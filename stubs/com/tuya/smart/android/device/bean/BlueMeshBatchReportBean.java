// Stand-in for the cloud SDK's BlueMeshBatchReportBean: one node of a batch dp report.
package com.tuya.smart.android.device.bean;

import java.util.Map;

public class BlueMeshBatchReportBean {
    private String cid;
    private Map<String, Object> dps;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }
}
