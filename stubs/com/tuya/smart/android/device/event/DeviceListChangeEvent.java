// Stand-in for the cloud SDK's DeviceListChangeEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface DeviceListChangeEvent {
    void onEventMainThread(DeviceListChangeEventModel model);
}
