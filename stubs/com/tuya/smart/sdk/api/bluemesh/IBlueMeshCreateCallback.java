// Stand-in for the cloud SDK's IBlueMeshCreateCallback: callback.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshBean;

public interface IBlueMeshCreateCallback {
    void onSuccess(BlueMeshBean blueMeshBean);
    void onError(String code, String error);
}
