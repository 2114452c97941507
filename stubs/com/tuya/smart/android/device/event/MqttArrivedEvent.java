// Stand-in for the cloud SDK's MqttArrivedEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface MqttArrivedEvent {
    void onEventAsync(MqttArrivedEventModel model);
}
