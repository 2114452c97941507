// Stand-in for the cloud SDK's IGetDevsFromGroupByPidCallback: callback.
package com.tuya.smart.sdk.api;

import java.util.List;
import com.tuya.smart.sdk.bean.GroupDeviceBean;

public interface IGetDevsFromGroupByPidCallback {
    void onSuccess(List<GroupDeviceBean> devices);
    void onError(String code, String error);
}
