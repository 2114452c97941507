package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.hardware.event.HgwResponseEventModel;

/**
 * Hands a gateway's LAN response to the parser of its LAN protocol: 3.2 and later are encrypted
 * with the local key, older ones are plain JSON. Responses of unknown gateways are dropped.
 */
public class HgwResponseDispatcher {

    public static void dispatch(HgwResponseEventModel model) {
        String gwId = model.getGwId();
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(gwId);
        // Unknown gateways and responses without a body are dropped here without any callback.
        if (gw == null || model.getResponse() == null) {
            return;
        }
        String version = gw.getHgwBean() == null ? null : gw.getHgwBean().getVersion();
        // Only the 3.2 parser gets the gateway bean. The older one receives only the raw bytes and
        // the id.
        if (TuyaUtil.checkPvVersion(version, 3.2f)) {
            IntranetProtocol3_2.handleHgwResponse(model, gw, gwId);
        } else {
            IntranetProtocol1_1.handleHgwData(model.getResponse().getDataBinary(), gwId);
        }
    }
}
