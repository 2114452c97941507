// Stand-in for the cloud SDK's ISubDevListCache: the sub-device list per mesh.
package com.tuya.smart.security.device.mesh;

import java.util.List;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface ISubDevListCache {
    void setSubDevList(String meshId, List<BlueMeshSubDevBean> subDevs);
    List<BlueMeshSubDevBean> getSubDevList(String meshId);
}
