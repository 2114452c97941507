// Stand-in for the cloud SDK's ITuyaSmartActivatorListener: progress of a Wi-Fi pairing.
package com.tuya.smart.sdk.api;

import com.tuya.smart.android.device.api.response.GwDevResp;

public interface ITuyaSmartActivatorListener {
    void onError(String code, String error);
    void onActiveSuccess(GwDevResp gwDevResp);
    void onStep(String step, Object data);
}
