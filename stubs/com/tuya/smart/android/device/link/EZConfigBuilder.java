// Stand-in for the cloud SDK's EZConfigBuilder: the settings of an EZ pairing run.
package com.tuya.smart.android.device.link;

import android.content.Context;

public class EZConfigBuilder {

    private Context context;
    private String ssid;
    private String passwd;
    private String token;
    private IConnectListener connectListener;

    public EZConfigBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public EZConfigBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public EZConfigBuilder setPasswd(String passwd) {
        this.passwd = passwd;
        return this;
    }

    public EZConfigBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public EZConfigBuilder setConnectListener(IConnectListener connectListener) {
        this.connectListener = connectListener;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getToken() {
        return token;
    }

    public IConnectListener getConnectListener() {
        return connectListener;
    }
}
