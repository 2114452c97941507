// Stand-in for the cloud SDK's IGetDevicesInGroupCallback: callback.
package com.tuya.smart.sdk.api;

import java.util.List;
import com.tuya.smart.sdk.bean.DeviceBean;

public interface IGetDevicesInGroupCallback {
    void onSuccess(List<DeviceBean> devices);
    void onError(String code, String error);
}
