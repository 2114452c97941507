// Stand-in for the cloud SDK's APConfigBean: access point settings for a gateway.
package com.tuya.smart.android.hardware.intranet.bean;

public class APConfigBean {
    private String ssid;
    private String passwd;
    private String token;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
