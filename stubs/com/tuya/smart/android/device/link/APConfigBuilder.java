// Stand-in for the cloud SDK's APConfigBuilder: the settings of an AP-mode pairing run.
package com.tuya.smart.android.device.link;

import android.content.Context;

public class APConfigBuilder {

    private Context context;
    private String ssid;
    private String passwd;
    private String token;
    private IApConnectListener apConnectListener;

    public APConfigBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public APConfigBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public APConfigBuilder setPasswd(String passwd) {
        this.passwd = passwd;
        return this;
    }

    public APConfigBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public APConfigBuilder setApConnectListener(IApConnectListener apConnectListener) {
        this.apConnectListener = apConnectListener;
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

    public IApConnectListener getApConnectListener() {
        return apConnectListener;
    }
}
