// Stand-in for the cloud SDK's HgwBean: a gateway found on the LAN.
package com.tuya.smart.android.hardware.intranet.bean;

public class HgwBean {
    private String gwId;
    private String ip;
    private String version;
    private int active;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    @Override
    public String toString() {
        return "HgwBean{gwId=" + gwId + ", ip=" + ip + ", version=" + version + ", active=" + active + "}";
    }
}
