// Stand-in for the cloud SDK's ActiveTokenBean: a pairing token.
package com.tuya.smart.android.device.bean;

public class ActiveTokenBean {
    private String token;
    private String secret;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public ActiveTokenBean() {
    }

    public ActiveTokenBean(String token) {
        this.token = token;
    }
}
