// Stand-in for the cloud SDK's IConnectListener: EZ pairing listener.
package com.tuya.smart.android.device.link;

import com.tuya.smart.android.device.api.response.GwDevResp;

public interface IConnectListener {
    void onConfigStart();
    void onConfigEnd();
    void onDeviceFind(String gwId);
    void onActiveSuccess(GwDevResp gwDevResp);
    void onActiveError(String code, String error);
}
