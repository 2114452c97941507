// Stand-in for the cloud SDK's IBlueMeshManager: the meshes of the account.
package com.tuya.smart.sdk.api.bluemesh;

import java.util.List;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;

public interface IBlueMeshManager {
    BlueMeshBean getBlueMeshBean(String meshId);
    void createBlueMesh(String meshName, IBlueMeshCreateCallback callback);
    List<BlueMeshBean> getBlueMeshList();
    void queryBlueMesh(IResultCallback callback);
    void onDestroy();
}
