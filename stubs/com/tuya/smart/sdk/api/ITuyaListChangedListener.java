// Stand-in for the cloud SDK's ITuyaListChangedListener: device/group list listener.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.TuyaListBean;

public interface ITuyaListChangedListener {
    void onDeviceChanged(TuyaListBean listBean);
}
