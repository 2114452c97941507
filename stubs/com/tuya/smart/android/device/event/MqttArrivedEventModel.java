// Stand-in for the cloud SDK's MqttArrivedEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttArrivedEventModel {
    private String topic;
    private MqttMessage message;

    public MqttArrivedEventModel() {
    }

    public MqttArrivedEventModel(String topic, MqttMessage message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public MqttMessage getMessage() {
        return message;
    }

    public void setMessage(MqttMessage message) {
        this.message = message;
    }
}
