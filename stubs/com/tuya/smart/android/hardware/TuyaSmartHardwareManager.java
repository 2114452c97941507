// Stand-in for the cloud SDK's TuyaSmartHardwareManager: the gateways reachable on the LAN. No LAN
// gateway can be found on this host, so the list is empty and a command to a gateway fails.
package com.tuya.smart.android.hardware;

import com.tuya.smart.android.hardware.api.IHardwareCheckCallback;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.hardware.model.IGetHgwCallback;
import com.tuya.smart.android.hardware.model.IQueryGWCallback;

import java.util.ArrayList;

public class TuyaSmartHardwareManager {

    private static final TuyaSmartHardwareManager INSTANCE = new TuyaSmartHardwareManager();
    private static final String NOT_FOUND = "GW_NOT_FOUND";

    private IHardwareCheckCallback filter;

    public static TuyaSmartHardwareManager getInstance() {
        return INSTANCE;
    }

    public TuyaSmartHardwareManager setFilter(IHardwareCheckCallback filter) {
        this.filter = filter;
        return this;
    }

    public void checkServiceAndStart() {
    }

    public void active(String gwId, String gwApiUrl, String gwMqttUrl, IControlCallback callback) {
        callback.onError(NOT_FOUND, gwId);
    }

    public void configAp(String gwId, String ssid, String passwd, IControlCallback callback) {
        callback.onError(NOT_FOUND, gwId);
    }

    public void getDevById(String gwId, IGetHgwCallback callback) {
        callback.onError(NOT_FOUND, gwId);
    }

    public void queryDevList(IQueryGWCallback callback) {
        callback.onSuccess(new ArrayList<HgwBean>());
    }

    public void removeDevice(String gwId) {
    }

    public void onDestroy() {
        filter = null;
    }
}
