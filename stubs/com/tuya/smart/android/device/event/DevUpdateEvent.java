// Stand-in for the cloud SDK's DevUpdateEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface DevUpdateEvent {
    void onEventMainThread(DevUpdateEventModel model);
}
