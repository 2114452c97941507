// Stand-in for the cloud SDK's BaseEventSender: posts connection state on the SDK event bus.
package com.tuya.smart.android.base.event;

import com.tuya.smart.android.base.TuyaSmartSdk;

public class BaseEventSender {

    public static void sendMqttStatus(boolean available) {
        TuyaSmartSdk.getEventBus().post(new MqttStatusEventModel(available));
    }
}
