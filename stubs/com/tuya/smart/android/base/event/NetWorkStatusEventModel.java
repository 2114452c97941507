// Stand-in for the cloud SDK's NetWorkStatusEventModel: posted on the SDK event bus.
package com.tuya.smart.android.base.event;

public class NetWorkStatusEventModel {
    private boolean available;

    public NetWorkStatusEventModel() {
    }

    public NetWorkStatusEventModel(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
