// Stand-in for the cloud SDK's IBlueMeshGetSubDevCallback: callback.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface IBlueMeshGetSubDevCallback {
    void onSuccess(BlueMeshSubDevBean subDev);
    void onError(String code, String error);
}
