// Stand-in for the cloud SDK's GwRelationEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface GwRelationEvent {
    void onEventMainThread(GwRelationUpdateEventModel model);
}
