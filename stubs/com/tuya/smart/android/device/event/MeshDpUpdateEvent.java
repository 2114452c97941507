// Stand-in for the cloud SDK's MeshDpUpdateEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface MeshDpUpdateEvent {
    void onEventMainThread(MeshDpUpdateEventModel model);
}
