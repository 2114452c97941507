// Stand-in for the cloud SDK's ITuyaEZConfig: EZ-mode pairing broadcast.
package com.tuya.smart.config;

public interface ITuyaEZConfig {
    void startConfig(String ssid, String passwd, String token);
    void stopConfig();
}
