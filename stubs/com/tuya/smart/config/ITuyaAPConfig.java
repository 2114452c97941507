// Stand-in for the cloud SDK's ITuyaAPConfig: AP-mode pairing broadcast.
package com.tuya.smart.config;

public interface ITuyaAPConfig {
    void startConfig(String ssid, String passwd, String token);
    void stopConfig();
}
