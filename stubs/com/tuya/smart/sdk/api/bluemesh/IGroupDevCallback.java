// Stand-in for the cloud SDK's IGroupDevCallback: callback.
package com.tuya.smart.sdk.api.bluemesh;

import java.util.List;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface IGroupDevCallback {
    void onSuccess(List<BlueMeshSubDevBean> subDevs);
    void onError(String code, String error);
}
