// Stand-in for the cloud SDK's IMeshCache: the cache of mesh networks.
package com.tuya.smart.security.device.mesh;

import java.util.ArrayList;
import java.util.List;
import com.tuya.smart.sdk.bean.BlueMeshBean;

public interface IMeshCache {
    BlueMeshBean getMeshBean(String meshId);
    List<BlueMeshBean> getMeshList();
    void removeMesh(String meshId);
    void addMesh(BlueMeshBean meshBean);
    void updateMeshes(ArrayList<BlueMeshBean> meshes, long timeStamp);
    void loadCache();
}
