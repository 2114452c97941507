/*
 * Handles MQTT messages whose payload is JSON. Topics under smart/mb/in/ carry a signed data-point
 * report (protocol 4) or OTA progress (16). Other topics carry account-level updates selected by
 * protocol number: gateway add, delete or list (0), gateway info (1), sub-device info (3),
 * unsigned data points (4), firmware status (9) and timer change (14). Updates patch the cached
 * beans held by TuyaSmartDevice, then emit events through DeviceEventSender or
 * DeviceStatusNotifier. Protocol numbers not listed are ignored.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.bean.PublishBean;
import com.tuya.smart.android.device.event.DeviceEventSender;
import com.tuya.smart.android.device.event.OtaProgressEventModel;
import com.tuya.smart.android.device.event.RomUpdateProgressEventModel;

public class OldVersionMqttHandler {

    public static void dispatchMessage(String topic, JSONObject obj) {
        if (topic.startsWith("smart/mb/in/")) {
            String topicId = topic.replace("smart/mb/in/", "");
            dispatchDeviceTopic(topicId, obj);
        } else {
            handleDeviceUpdate(obj);
        }
    }

    private static void handleDeviceUpdate(JSONObject obj) {
        // getIntValue yields 0 when the key is absent, so such a message is handled as protocol 0.
        int protocol = obj.getIntValue("protocol");
        String type = obj.getString("type");
        JSONObject data = obj.getJSONObject("data");
        switch (protocol) {
            case 0:
                // Only "del", "add" and "all" are acted on; any other type does nothing.
                if (type.equals("del")) {
                    TuyaSmartDevice.getInstance().removeGw(data.getString("gwId"), data.getBoolean("isShare"));
                } else if (type.equals("add")) {
                    TuyaSmartDevice.getInstance().addGw(data.getString("gwId"));
                } else if (type.equals("all")) {
                    TuyaSmartDevice.getInstance().queryGwList();
                }
                break;
            case 1:
                GwWrapperBean device = TuyaSmartDevice.getInstance().getGw(data.getString("gwId"));
                // An unknown gateway, or one without a GwBean, skips the whole update.
                GwBean gwBean = device == null ? null : device.getGwBean();
                if (null != gwBean){
                    // Only keys present in data are applied, so absent fields keep their cached
                    // values.
                    if (data.containsKey("name")) {
                        gwBean.setName(data.getString("name"));
                    }
                    if (data.containsKey("online")) {
                        // getBooleanValue turns an explicit null into false.
                        gwBean.setIsOnline(data.getBooleanValue("online"));
                    }
                    if (data.containsKey("ability")) {
                        gwBean.setAbility(data.getIntValue("ability"));
                    }
                    if (data.containsKey("verSw")) {
                        gwBean.setVerSw(data.getString("verSw"));
                    }

                    // The gateway is re-queried after every local patch, whichever fields changed.
                    TuyaSmartDevice.getInstance().queryGw(data.getString("gwId"));
                    if (data.containsKey("name")) {
                        // A dev-info event is sent only when the name changed; if the payload has
                        // no devId, getString passes null.
                        notifyDevInfoUpdate(data.getString("gwId"), data.getString("devId"));
                    }
                }
                break;
            case 3:
                GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(data.getString("gwId"));
                // The sub-device is looked up in its gateway's device map; a missing gateway or
                // device skips the update.
                DevWrapperBean devWrapperBean = gw == null ? null : gw.getDevMap().get(data.getString("devId"));
                if (null != devWrapperBean) {
                    if (data.containsKey("name")) {
                        devWrapperBean.getDevBean().setName(data.getString("name"));
                    }
                    if (data.containsKey("online")) {
                        devWrapperBean.getDevBean().setIsOnline(data.getBooleanValue("online"));
                    }
                    if (data.containsKey("ability")) {
                        devWrapperBean.getDevBean().setAbility(data.getIntValue("ability"));
                    }
                    if (data.containsKey("verSw")) {
                        devWrapperBean.getDevBean().setVerSw(data.getString("verSw"));
                    }
                    if (data.containsKey("uiId")) {
                        devWrapperBean.getDevBean().setUi(data.getString("uiId"));
                    }
                    if (data.containsKey("uiType")) {
                        devWrapperBean.getDevBean().setUiType(data.getString("uiType"));
                    }
                    if (data.containsKey("appRnVersion")) {
                        devWrapperBean.getDevBean().setAppRnVersion(data.getString("appRnVersion"));
                    }
                    if (data.containsKey("rnFind")) {
                        devWrapperBean.getDevBean().setRnFind(data.getBoolean("rnFind"));
                    }
                    if (data.containsKey("supportGroup")) {
                        devWrapperBean.getDevBean().setSupportGroup(data.getBoolean("supportGroup"));
                    }
                    if (data.containsKey("uiPhase")) {
                        devWrapperBean.getDevBean().setUiPhase(data.getString("uiPhase"));
                    }
                    // The same refresh-then-notify sequence as for gateways, again keyed on the
                    // presence of name.
                    TuyaSmartDevice.getInstance().queryGw(data.getString("gwId"));
                    if (data.containsKey("name")) {
                        notifyDevInfoUpdate(data.getString("gwId"), data.getString("devId"));
                    }
                }
                break;
            case 4:
                GwWrapperBean bean = TuyaSmartDevice.getInstance().getGw(data.getString("gwId"));

                // Cloud data points are forwarded only for a known gateway that is not under
                // intranet control; otherwise the payload is just logged.
                if (bean != null && !bean.isIntranetControl()) {
                    DeviceStatusNotifier.notifyDpUpdate(data.getString("gwId"), data.getString("devId"), data.getString("dps"), true);
                } else if (bean == null) {
                    L.d("TuyaMqttMessageOldVerManager", "Device == null");
                } else {
                    L.d("TuyaMqttMessageOldVerManager", "局域网在线，云数据返回: " + data.getString("dps"));
                }
                break;
            case 9:
                // The presence of firmwareType selects the event. With it, otaUpdate gets devId,
                // status and type. Without it, romUpdate gets gwId, devId, status and the type
                // field.
                Integer firmwareType = data.getInteger("firmwareType");
                if (firmwareType != null) {
                    DeviceEventSender.otaUpdate(data.getString("devId"), data.getIntValue("status"), firmwareType);
                } else {
                    DeviceEventSender.romUpdate(data.getString("gwId"), data.getString("devId"), data.getIntValue("status"), data.getIntValue("type"));
                }
                break;
            case 14:
                // No payload fields are read; listeners only learn that timers changed.
                DeviceEventSender.timerChange();
                break;
        }
    }

    private static void dispatchDeviceTopic(String topicId, JSONObject obj) {
        // Device topics handle only protocols 4 and 16; others are dropped.
        int protocol = obj.getIntValue("protocol");
        switch (protocol) {
            case 4:
                handleSignedMessage(obj, protocol);
                break;
            case 16:
                handleOtaProgress(topicId, obj, protocol);
                break;
        }
    }

    /**
     * Rebuilds a PublishBean from gwId, t, pv, the protocol and the still-encrypted data, then
     * signs it with the gateway's local key. The data is decrypted and parsed only if that
     * signature equals the sign field. A mismatch or an unknown gateway drops the message
     * silently.
     */
    private static void handleSignedMessage(JSONObject obj, int protocol) {
        String gwId = obj.getString("gwId");
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(gwId);
        if (gw != null) {
            long t = obj.getLong("t");
            String sign = obj.getString("sign");
            String pv = obj.getString("pv");
            String localKey = gw.getGwBean().getLocalKey();
            String signData = obj.getString("data");
            PublishBean publishBean = PublishBeanUtil.build(gwId, t, pv, protocol, signData);
            String localSign = PublishSignUtil.sign(publishBean, localKey);
            if (localSign.equals(sign)) {
                // The decrypted text is itself JSON, and its own gwId is used for the lookup
                // below, separately from the outer gwId used for signing.
                JSONObject data = JSONObject.parseObject(PublishBeanUtil.decrypt(publishBean, localKey).getData());
                // The caller always passes 4, so this switch has a single case.
                switch (protocol) {
                    case 4:
                        GwWrapperBean bean = TuyaSmartDevice.getInstance().getGw(data.getString("gwId"));
                        if (bean != null && !bean.isIntranetControl()) {
                            DeviceStatusNotifier.notifyDpUpdate(data.getString("gwId"), data.getString("devId"), data.getString("dps"), true);
                        } else if (bean == null) {
                            L.d("TuyaMqttMessageOldVerManager", "Device == null");
                        } else {
                            L.d("TuyaMqttMessageOldVerManager", "局域网在线，云数据返回: " + data.getString("dps"));
                        }
                        break;
                }
            }
        }
    }

    private static void notifyDevInfoUpdate(String gwId, String devId) {
        DeviceEventSender.devInfoUpdate(gwId, devId);
    }


    private static void handleOtaProgress(String topicId, JSONObject obj, int protocol) {
        switch (protocol) {
            case 16:
                // Parsed first as OtaProgressEventModel only to read firmwareType.
                OtaProgressEventModel data = obj.getObject("data", OtaProgressEventModel.class);
                // A firmwareType of -1 re-parses the same data as ROM update progress, which is
                // forwarded only when its gwId names a cached gateway.
                if (data.getFirmwareType() == -1) {
                    RomUpdateProgressEventModel romUpdateProgressEventModel = obj.getObject("data", RomUpdateProgressEventModel.class);
                    GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(romUpdateProgressEventModel.getGwId());
                    if (gw == null) {
                        L.d("TuyaMqttMessageOldVerManager", "dealWithDeviceTopicUnSigned dev ==null");
                        return;
                    }
                    DeviceEventSender.romUpdateProgress(romUpdateProgressEventModel);
                } else {
                    if (TextUtils.isEmpty(data.getDevId())) {
                        // When the report has no devId, the topic id is stored as its mesh id
                        // before the event is sent.
                        data.setMeshId(topicId);
                    }
                    L.d("TuyaMqttMessageOldVerManager", "topicId: " + topicId);
                    DeviceEventSender.otaUpdateProgress(data);
                }
                break;
        }
    }
}
