// Stand-in for the cloud SDK's IAddSubDevCallback: callback.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface IAddSubDevCallback {
    void onSuccess(BlueMeshSubDevBean subDev);
    void onError(String code, String error);
}
