// Stand-in for the cloud SDK's IMqttManager.
package com.tuya.smart.android.device.model;

public interface IMqttManager {
    String getUserTopic();
    String getUsername();
    String getPassword();
}
