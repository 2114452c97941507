// Stand-in for the cloud SDK's ITuyaSearchDeviceListener: LAN device discovery listener.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.enums.DeviceActiveEnum;

public interface ITuyaSearchDeviceListener {
    void onDeviceFind(String gwId, DeviceActiveEnum activeEnum);
}
