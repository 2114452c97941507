// Stand-in for the cloud SDK's DeviceSearchEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.security.device.event;

import com.tuya.smart.common.DeviceSearchEventModel;

public interface DeviceSearchEvent {
    void onEventMainThread(DeviceSearchEventModel model);
}
