package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.device.event.DevUpdateEventModel;
import com.tuya.smart.android.device.event.DeviceListChangeEventModel;
import com.tuya.smart.android.device.event.DpUpdateEventModel;
import com.tuya.smart.android.device.event.GwRelationUpdateEventModel;
import com.tuya.smart.android.device.event.GwUpdateEventModel;
import com.tuya.smart.android.device.event.MeshDpUpdateEventModel;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.event.HgwUpdateEventModel;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.TuyaSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the device list's changes on the SDK event bus, and keeps the stored data points of a
 * device in step with the reports that arrive over MQTT, the cloud and the LAN.
 */
public class DeviceStatusNotifier {

    private static final String TAG = "DeviceStatusNotifier";

    /** The gateway list was (re)loaded: from the cloud (true) or from the local cache (false). */
    public static void notifyListLoaded(boolean fromCloud) {
        L.d(TAG, "list loaded, fromCloud: " + fromCloud);
        // The event carries no data, so fromCloud only reaches the log.
        TuyaSdk.getEventBus().post(new DeviceListChangeEventModel());
    }

    public static void notifyDevUpdate(String gwId, String devId) {
        TuyaSdk.getEventBus().post(new DevUpdateEventModel(gwId, devId));
    }

    /**
     * dps is a Map or its JSON text. The values are merged into the device's stored data points
     * when the device is known; then the report is posted.
     */
    public static void notifyDpUpdate(String gwId, String devId, Object dps, boolean fromCloud) {
        if (dps == null) {
            return;
        }
        // A non-Map is parsed from its toString() as a JSON object, so text that is not a JSON
        // object fails here. A Map is cast unchecked.
        Map<String, Object> values = dps instanceof Map ? (Map<String, Object>) dps : JSONObject.parseObject(dps.toString());
        L.d(TAG, "dp update " + devId + " fromCloud: " + fromCloud + " " + values);
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(gwId);
        // An unknown gateway, a gateway without a device map or an unknown device leaves nothing
        // stored, but the report is still posted.
        DevWrapperBean dev = gw == null || gw.getDevMap() == null ? null : gw.getDevMap().get(devId);
        if (dev != null) {
            Map<String, Object> stored = dev.getDps();
            // A device with no stored points gets a fresh map, so its first report is kept.
            if (stored == null) {
                stored = new HashMap<>();
                dev.setDps(stored);
            }
            // Values are merged, not replaced. Keys missing from the report keep their old values,
            // and reported keys overwrite.
            stored.putAll(values);
        }
        // The values are serialised again, so subscribers always get JSON text whichever form dps
        // came in.
        TuyaSdk.getEventBus().post(new DpUpdateEventModel(gwId, devId, JSON.toJSONString(values)));
    }

    /** A data point report of a mesh sub-device (cid = its node id in the mesh). */
    public static void notifyMeshDpUpdate(String meshId, String cid, String devId, int ctype, String dps) {
        L.d(TAG, "mesh dp update " + meshId + " cid: " + cid + " ctype: " + ctype + " " + dps);
        // The report is passed on as is and merged into no stored state. The event takes devId
        // before cid.
        TuyaSdk.getEventBus().post(new MeshDpUpdateEventModel(meshId, devId, cid, dps));
    }

    /** A gateway was added to (mode 0) or removed from (mode 1) the user's list. */
    public static void notifyGwRelationChanged(String gwId, Boolean isShare, int mode) {
        L.d(TAG, "gw relation " + gwId + " share: " + isShare + " mode: " + mode);
        // Every change posts the same event with true, so gwId, isShare and mode only reach the
        // log.
        TuyaSdk.getEventBus().post(new GwRelationUpdateEventModel(true));
    }

    /**
     * A gateway was found or changed on the LAN. A known gateway takes the LAN record and its
     * change is posted; an unknown one is looked up in the cloud, and dropped from the LAN
     * manager when the cloud does not know it either.
     */
    public static void handleHgwUpdate(HgwUpdateEventModel event, final TuyaSmartHardwareManager hardwareManager, GwBusiness gwBusiness) {
        HgwBean hgw = event.getHgwBean();
        if (hgw == null) {
            return;
        }
        final String gwId = hgw.getGwId();
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(gwId);
        if (gw != null) {
            // The LAN record replaces the gateway's earlier one.
            gw.setHgwBean(hgw);
            TuyaSdk.getEventBus().post(new GwUpdateEventModel(gwId));
        } else if (gwBusiness != null) {
            // The call is asynchronous, and the result arrives later in this listener.
            gwBusiness.getGwDevByGwId(gwId, new Business.ResultListener<ArrayList<GwDevResp>>() {
                @Override
                public void onFailure(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
                    // A failed lookup also drops the gateway from the LAN manager.
                    if (hardwareManager != null) {
                        hardwareManager.removeDevice(gwId);
                    }
                }

                @Override
                public void onSuccess(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
                    if (bizResult != null && bizResult.size() > 0) {
                        // Only the first returned entry is used, and getT() of the response is
                        // passed along with it.
                        TuyaSmartDevice.getInstance().updateGwFromCloud(bizResult.get(0), bizResponse.getT());
                    } else if (hardwareManager != null) {
                        hardwareManager.removeDevice(gwId);
                    }
                }
            });
        }
    }
}
