// Stand-in for the cloud SDK's IGetMeshRoomAndGroupListCallback: callback.
package com.tuya.smart.sdk.api.bluemesh;

import java.util.List;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;
import com.tuya.smart.sdk.bean.BlueMeshGroupBean;

public interface IGetMeshRoomAndGroupListCallback {
    void onSuccess(List<BlueMeshRoomBean> rooms, List<BlueMeshGroupBean> groups);
    void onError(String code, String error);
}
