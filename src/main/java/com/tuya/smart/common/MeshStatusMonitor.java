/*
 * Relays event-bus traffic for one mesh network to an optional IMeshDevListener and keeps the mesh
 * sub-device cache in step. The monitor is built without a listener and joins the bus only in
 * registerListener. It leaves again in unregisterListener or destroy, so events reach it only
 * while a listener is attached. Online and offline reports update the Bluetooth online flag of
 * cached sub-devices, and data-point reports update or merge cached dps. Network or MQTT changes
 * are folded into one reachability flag.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.base.event.MqttStatusEvent;
import com.tuya.smart.android.base.event.MqttStatusEventModel;
import com.tuya.smart.android.base.event.NetWorkStatusEvent;
import com.tuya.smart.android.base.event.NetWorkStatusEventModel;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.BlueMeshBatchReportBean;
import com.tuya.smart.android.device.event.MeshBatchReportEvent;
import com.tuya.smart.android.device.event.MeshBatchReportEventModel;
import com.tuya.smart.android.device.event.MeshDpUpdateEvent;
import com.tuya.smart.android.device.event.MeshDpUpdateEventModel;
import com.tuya.smart.android.device.event.MeshOnlineStatusUpdateEvent;
import com.tuya.smart.android.device.event.MeshOnlineStatusUpdateEventModel;
import com.tuya.smart.android.device.event.MeshRawReportEvent;
import com.tuya.smart.android.device.event.MeshRawReportEventModel;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.tuya.smart.sdk.bean.BluetoothStatusBean;

import java.util.List;

public class MeshStatusMonitor implements MqttStatusEvent, NetWorkStatusEvent, MeshBatchReportEvent, MeshDpUpdateEvent, MeshOnlineStatusUpdateEvent, MeshRawReportEvent {

    private final String meshId;

    /**
     * Set by registerListener and cleared by unregisterListener. Its presence also marks whether
     * this monitor is registered on the bus.
     */
    private IMeshDevListener listener;

    public MeshStatusMonitor(String meshId) {
        this.meshId = meshId;
    }

    @Override
    public void onEvent(MqttStatusEventModel eventModel) {
        notifyNetworkStatus(NetworkUtil.isNetworkAvailable(TuyaSdk.getApplication()), eventModel.isAvailable());
    }

    @Override
    public void onEvent(NetWorkStatusEventModel eventModel) {
        notifyNetworkStatus(eventModel.isAvailable(), TuyaSmartDevice.getInstance().isMqttConnect());
    }

    public void notifyNetworkStatus(boolean isNetOk, boolean isMqttOk) {
        BlueMeshBean blueMeshBean = TuyaBlueMesh.getMeshInstance().getBlueMeshBean(meshId);
        // Any cached mesh bean for this id counts as reachable, even with network and MQTT down;
        // without one, both must be up. For example, no bean, network up and MQTT down gives
        // false.
        if (blueMeshBean != null || (isMqttOk && isNetOk)) {
            if (listener != null) {
                listener.onNetworkStatusChanged(meshId, true);
            }
        } else {
            if (listener != null) {
                listener.onNetworkStatusChanged(meshId, false);
            }
        }
    }

    @Override
    public void onEvent(MeshOnlineStatusUpdateEventModel model) {
        // Other meshes are ignored, and nothing happens while no listener is attached.
        if (TextUtils.equals(meshId, model.getMeshId()) && listener !=null) {
            List<String> onlines = model.getOnline();
            if (onlines != null) {
                for (String s : onlines) {
                    // Sub-devices are looked up by the mesh id joined directly to the reported
                    // node id. Unknown nodes and those without a Bluetooth module entry are
                    // skipped.
                    BlueMeshSubDevBean blueMeshSubDev = MeshCacheManager.getSubDevCache().getSubDev(meshId + s);
                    if (blueMeshSubDev != null) {
                        BluetoothStatusBean bluetooth = blueMeshSubDev.getModuleMap().getBluetooth();
                        if (bluetooth != null) {
                            bluetooth.setIsOnline(true);
                        }
                    }
                }
            }
            List<String> offlines = model.getOffline();
            if (offlines != null) {
                for (String s : offlines) {
                    BlueMeshSubDevBean blueMeshSubDev = MeshCacheManager.getSubDevCache().getSubDev(meshId + s);
                    if (blueMeshSubDev != null) {
                        BluetoothStatusBean bluetooth = blueMeshSubDev.getModuleMap().getBluetooth();
                        if (bluetooth != null) {
                            bluetooth.setIsOnline(false);
                        }
                    }
                }
            }
            // The listener gets the original lists, and either of them may be null.
            listener.onStatusChanged(onlines, offlines);
        }
    }

    @Override
    public void onEventMainThread(MeshDpUpdateEventModel model) {
        if (TextUtils.equals(meshId, model.getMeshId()) && listener != null) {
            // With a device id, the cache is updated by that id; otherwise the node is found by
            // mesh id and cid. The listener is told either way, keyed by cid.
            if (!TextUtils.isEmpty(model.getDevId())) {
                MeshCacheManager.getSubDevCache().updateDps(model.getDevId(), model.getDps());
            }else {
                MeshCacheManager.getSubDevCache().updateDpsByNodeId(model.getMeshId(), model.getCid(), model.getDps());
            }
            listener.onDpUpdate(model.getCid(), model.getDps());
        }
    }

    public void destroy() {
        unregisterListener();
    }

    /**
     * Only the first listener takes effect. A second call while one is set neither replaces it nor
     * registers again. After registering, the current reachability is reported at once.
     */
    public void registerListener(IMeshDevListener listener) {
        if (this.listener == null) {
            this.listener = listener;
            TuyaSdk.getEventBus().register(this);
            notifyNetworkStatus(NetworkUtil.isNetworkAvailable(TuyaSdk.getApplication()), TuyaSmartDevice.getInstance().isMqttConnect());
        }
    }

    public IMeshDevListener getListener() {
        return listener;
    }

    public void unregisterListener() {
        // Unregisters only when a listener was set, matching the registration done in
        // registerListener.
        if (listener != null) {
            TuyaSdk.getEventBus().unregister(this);
        }
        listener = null;
    }

    @Override
    public void onEvent(MeshRawReportEventModel model) {
        // Raw reports are forwarded unchanged and are not cached.
        if (TextUtils.equals(meshId, model.getMeshId()) && listener != null) {
            listener.onRawDataUpdate(model.getRaw());
        }
    }

    @Override
    public void onEventMainThread(MeshBatchReportEventModel model) {
        List<BlueMeshBatchReportBean> blueMeshBatchReportBeen = model.getBlueMeshBatchReportBeen();
        if (blueMeshBatchReportBeen != null) {
            // Each batch entry is merged into the cache by node id under this monitor's mesh id,
            // then sent to the listener as JSON. No entry is handled while no listener is
            // attached.
            for (BlueMeshBatchReportBean blueMeshBatchReportBean : blueMeshBatchReportBeen) {
                if (listener != null) {
                    MeshCacheManager.getSubDevCache().mergeDpsByNodeId(meshId, blueMeshBatchReportBean.getCid(), blueMeshBatchReportBean.getDps());
                    listener.onDpUpdate(blueMeshBatchReportBean.getCid(), JSONObject.toJSONString(blueMeshBatchReportBean.getDps()));
                }
            }
        }
    }
}
