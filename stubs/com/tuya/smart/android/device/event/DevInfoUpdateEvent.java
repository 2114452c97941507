// Stand-in for the cloud SDK's DevInfoUpdateEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface DevInfoUpdateEvent {
    void onEventMainThread(DevInfoUpdateEventModel model);
}
