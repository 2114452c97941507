// Stand-in for the cloud SDK's DeviceFindEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface DeviceFindEvent {
    void onEventMainThread(DeviceFindEventModel model);
}
