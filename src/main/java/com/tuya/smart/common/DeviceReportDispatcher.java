/*
 * Entry point for arriving MQTT messages. handleMqttMessage reads the first three payload bytes. A
 * payload starting with "{" is parsed as JSON and handed to OldVersionMqttHandler along with the
 * full topic. Otherwise those bytes are treated as the protocol version string. If the topic is
 * under smart/mb/in/, dispatchToDevice picks a gateway or mesh message for the topic id and runs
 * its process.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.GwBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.event.MqttArrivedEventModel;
import com.tuya.smart.sdk.bean.BlueMeshBean;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class DeviceReportDispatcher {
    public static void handleMqttMessage(MqttArrivedEventModel event) {
        MqttMessage message = event.getMessage();
        byte[] payload = message.getPayload();
        if (payload != null) {

            try {
                // A payload shorter than three bytes makes arraycopy throw; the catch below only
                // logs it, so the message is dropped.
                byte[] protocol = new byte[3];
                System.arraycopy(payload, 0, protocol, 0, 3);
                // These three bytes become the pv passed to the message classes and compared
                // against versions such as 2.2, 2.1 and 1.1.
                String msgProtocol = new String(protocol);

                if (msgProtocol.startsWith("{")) {
                    JSONObject obj = JSONObject.parseObject(new String(payload));
                    String topic = event.getTopic();
                    L.d("TuyaReportDeviceManager", "topic:2_0 " + topic);
                    OldVersionMqttHandler.dispatchMessage(topic, obj);
                } else {
                    String topic = event.getTopic();
                    L.d("TuyaReportDeviceManager", "topic: " + topic);
                    // Binary messages on any other topic are dropped without a log entry.
                    if (topic.startsWith("smart/mb/in/")) {
                        // The prefix is removed, so "smart/mb/in/abc" yields the id "abc".
                        String topicId = topic.replace("smart/mb/in/", "");
                        dispatchToDevice(msgProtocol, topicId, payload);
                    }
                }

            } catch (Exception e) {
                L.d("TuyaReportDeviceManager", e.toString());
            }
        } else {
            L.d("TuyaReportDeviceManager", "message.getPayload() == null");
        }
    }

    public static void dispatchToDevice(String msgProtocol, String topicId, byte[] payload) {
        DeviceMessage message = null;

        // The gateway lookup comes first, so a mesh found below can overwrite the message built
        // here.
        GwWrapperBean dev = TuyaSmartDevice.getInstance().getGw(topicId);
        if (dev != null) {
            GwBean gwBean = dev.getGwBean();
            if (gwBean != null) {
                message = new GatewayMessage(msgProtocol, topicId, gwBean.getLocalKey(), payload);
            } else {
                L.d("TuyaReportDeviceManager", "gwBean == null");
            }
        }

        // a mesh registered under the same id takes precedence over the gateway
        BlueMeshBean blueMeshBean = MeshCacheManager.getMeshCache().getMeshBean(topicId);
        if (blueMeshBean != null) {
            message = new BlueMeshMessage(msgProtocol, topicId, blueMeshBean.getLocalKey(), payload);
        }

        // message is still null when the id matches neither a mesh nor a gateway, or when the
        // gateway has no GwBean.
        if (message != null) {
            message.process();

        } else {
            L.d("TuyaReportDeviceManager", "no device receive the message: " + topicId);
        }
    }

}
