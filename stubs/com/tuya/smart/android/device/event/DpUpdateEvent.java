// Stand-in for the cloud SDK's DpUpdateEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface DpUpdateEvent {
    void onEventMainThread(DpUpdateEventModel model);
}
