// Stand-in for the cloud SDK's MeshBatchReportEvent: subscriber of the SDK event bus, called by method name.
package com.tuya.smart.android.device.event;

public interface MeshBatchReportEvent {
    void onEventMainThread(MeshBatchReportEventModel model);
}
