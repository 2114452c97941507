// Stand-in for the cloud SDK's MeshRawReportEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface MeshRawReportEvent {
    void onEvent(MeshRawReportEventModel model);
}
