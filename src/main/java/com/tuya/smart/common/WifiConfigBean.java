/*
 * Carries the ssid, password and token that ApConfigBroadcaster serializes to JSON as the frame
 * payload.
 */
package com.tuya.smart.common;

public class WifiConfigBean {
    public String ssid;
    public String password;
    public String token;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
