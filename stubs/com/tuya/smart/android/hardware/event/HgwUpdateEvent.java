// Stand-in for the cloud SDK's HgwUpdateEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.hardware.event;

public interface HgwUpdateEvent {
    void onEventAsync(HgwUpdateEventModel model);
}
