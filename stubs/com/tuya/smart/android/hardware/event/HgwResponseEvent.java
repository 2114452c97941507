// Stand-in for the cloud SDK's HgwResponseEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.hardware.event;

public interface HgwResponseEvent {
    void onEventAsync(HgwResponseEventModel model);
}
