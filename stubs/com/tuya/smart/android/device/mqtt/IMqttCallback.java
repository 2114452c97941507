// Stand-in for the cloud SDK's IMqttCallback: MQTT connection callback.
package com.tuya.smart.android.device.mqtt;

public interface IMqttCallback {
    void onConnectSuccess();
    void onConnectError(int code, String message);
    void onSubscribeSuccess(String topicName);
    void onSubscribeError(String topicName, int code, String message);
}
