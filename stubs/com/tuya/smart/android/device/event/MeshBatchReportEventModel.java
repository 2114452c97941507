// Stand-in for the cloud SDK's MeshBatchReportEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

import java.util.List;
import com.tuya.smart.android.device.bean.BlueMeshBatchReportBean;

public class MeshBatchReportEventModel {
    private String meshId;
    private List<BlueMeshBatchReportBean> blueMeshBatchReportBeen;

    public MeshBatchReportEventModel() {
    }

    public MeshBatchReportEventModel(String meshId, List<BlueMeshBatchReportBean> blueMeshBatchReportBeen) {
        this.meshId = meshId;
        this.blueMeshBatchReportBeen = blueMeshBatchReportBeen;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public List<BlueMeshBatchReportBean> getBlueMeshBatchReportBeen() {
        return blueMeshBatchReportBeen;
    }

    public void setBlueMeshBatchReportBeen(List<BlueMeshBatchReportBean> blueMeshBatchReportBeen) {
        this.blueMeshBatchReportBeen = blueMeshBatchReportBeen;
    }
}
