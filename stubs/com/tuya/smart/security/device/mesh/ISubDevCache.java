// Stand-in for the cloud SDK's ISubDevCache: the cache of mesh sub-devices.
package com.tuya.smart.security.device.mesh;

import java.util.List;
import java.util.Map;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface ISubDevCache {
    void removeSubDev(String meshId, String devId);
    void putSubDevList(String meshId, List<BlueMeshSubDevBean> subDevs);
    void updateDps(String devId, String dps);
    void updateDpsByNodeId(String meshId, String cid, String dps);
    void mergeDpsByNodeId(String meshId, String cid, Map<String, Object> dps);
    BlueMeshSubDevBean getSubDevByNodeId(String meshId, String nodeId);
    BlueMeshSubDevBean getSubDev(String devId);
    void putSubDev(String meshId, BlueMeshSubDevBean subDev);
}
