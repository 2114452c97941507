// Stand-in for the cloud SDK's IBlueMeshActivatorListener: progress of a mesh gateway pairing.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface IBlueMeshActivatorListener {
    void onStep(String step, Object data);
    void onSuccess(BlueMeshSubDevBean subDev);
    void onFailure(String code, String error);
}
