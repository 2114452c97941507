// Stand-in for the cloud SDK's MeshOnlineStatusUpdateEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface MeshOnlineStatusUpdateEvent {
    void onEvent(MeshOnlineStatusUpdateEventModel model);
}
