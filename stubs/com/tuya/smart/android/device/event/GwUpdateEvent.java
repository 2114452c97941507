// Stand-in for the cloud SDK's GwUpdateEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface GwUpdateEvent {
    void onEventMainThread(GwUpdateEventModel model);
}
