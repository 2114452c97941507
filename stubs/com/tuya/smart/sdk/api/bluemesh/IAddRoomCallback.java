// Stand-in for the cloud SDK's IAddRoomCallback: callback.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshRoomBean;

public interface IAddRoomCallback {
    void onSuccess(BlueMeshRoomBean room);
    void onError(String code, String error);
}
