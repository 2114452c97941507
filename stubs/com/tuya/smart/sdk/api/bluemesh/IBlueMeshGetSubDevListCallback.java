// Stand-in for the cloud SDK's IBlueMeshGetSubDevListCallback: callback.
package com.tuya.smart.sdk.api.bluemesh;

import java.util.ArrayList;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface IBlueMeshGetSubDevListCallback {
    void onSuccess(ArrayList<BlueMeshSubDevBean> subDevs);
    void onError(String code, String error);
}
