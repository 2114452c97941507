// Stand-in for the cloud SDK's MqttStatusEventModel: posted on the SDK event bus.
package com.tuya.smart.android.base.event;

public class MqttStatusEventModel {
    private boolean available;

    public MqttStatusEventModel() {
    }

    public MqttStatusEventModel(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
