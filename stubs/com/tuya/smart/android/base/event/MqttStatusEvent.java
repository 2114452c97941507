// Stand-in for the cloud SDK's MqttStatusEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.base.event;

public interface MqttStatusEvent {
    void onEvent(MqttStatusEventModel model);
}
