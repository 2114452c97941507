// Stand-in for the cloud SDK's TuyaUser: hands out the account and the Wi-Fi device list of the SDK.
package com.tuya.smart.sdk;

import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.sdk.api.ITuyaDeviceListManager;
import com.tuya.smart.sdk.api.ITuyaUser;

public class TuyaUser {

    public static ITuyaUser getUserInstance() {
        return TuyaSmartUserManager.getInstance();
    }

    public static ITuyaDeviceListManager getDeviceInstance() {
        return TuyaSmartDevice.getInstance();
    }
}
