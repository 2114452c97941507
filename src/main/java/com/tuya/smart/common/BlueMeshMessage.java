/*
 * Handles one binary MQTT payload sent to a Bluetooth mesh. process picks a parser from the cloud
 * protocol version, and the parser calls back in one of two ways. Decoded data points go straight
 * to DeviceStatusNotifier. A protocol number plus JSON goes to dispatchReceiveData, which routes
 * it to the batch-report, raw-report or online-status handler. Every notification is keyed by
 * topicId, the mesh id taken from the MQTT topic.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.Base64;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.bean.BlueMeshBatchReportBean;
import com.tuya.smart.android.device.bean.CloudControlBean2;
import com.tuya.smart.android.device.bean.CloudControlRawBean;
import com.tuya.smart.android.device.event.DeviceEventSender;
import com.tuya.smart.security.device.mqtt.protocol.MsgProtocol;

import java.util.List;

public class BlueMeshMessage extends DeviceMessage {
    public BlueMeshMessage(String pv, String topicId, String localKey, byte[] payload) {
        super(pv, topicId, localKey, payload);
    }

    @Override
    public void process() {
        // The base DeviceMessage.process has an empty body.
        super.process();
        // Checks run in order, so when both version checks would pass, the V22 parser is used.
        if (TuyaUtil.checkPvVersion(protocolVersion, 2.2f)) {
            queryV22();
        } else if (TuyaUtil.checkPvVersion(protocolVersion, 2.1f)) {
            queryV21();
        } else {
            L.d("BlueMeshMessage", "云协议版本：" + protocolVersion + " App最大支持：" + 2.1f);
        }
    }

    private void queryV21() {
        // GatewayMessage passes its gateway's isIntranetControl flag as the second argument, but
        // here it is fixed to false.
        new MessageParserV21(this, false).parse(new MsgProtocol.MsgProtocolCallback() {
            @Override
            public void onProtocolData(Object data) {
                CloudControlBean2 control = (CloudControlBean2) data;
                L.d("BlueMeshMessage", JSONObject.toJSONString(control));
                // V21 reports carry the sub-device identity (cid, devId, ctype), so they go to the
                // mesh-specific notifier rather than to notifyDpUpdate as in queryV22.
                DeviceStatusNotifier.notifyMeshDpUpdate(topicId, control.getCid(), control.getDevId(), control.getCtype(), JSONObject.toJSONString(control.getDps()));
            }

            // Parser errors are ignored; nothing is logged or forwarded.
            @Override
            public void onProtocolError(String errorCode, String errorMsg) {
            }

            @Override
            public void onProtocolResult(int protocol, JSONObject receiveData) {
                dispatchReceiveData(protocol, receiveData);
            }
        });
    }

    /**
     * 批量上报解析
     */
    private void handleBatchReport(JSONObject receiveData) {
        JSONArray data = receiveData.getJSONArray("data");
        String jsonString = data.toJSONString();
        // The array is serialized back to text and re-parsed so that each element becomes a typed
        // BlueMeshBatchReportBean.
        List<BlueMeshBatchReportBean> blueMeshBatchReportBeen = JSONObject.parseArray(jsonString, BlueMeshBatchReportBean.class);
        DeviceEventSender.meshBatchDpUpdate(topicId, blueMeshBatchReportBeen);
    }

    /**
     * 透传数据上报解析
     */
    private void handleRawReport(JSONObject receiveData) {
        CloudControlRawBean cloudControlRaw = receiveData.getObject("data", CloudControlRawBean.class);
        // The raw field holds Base64 text; the decoded bytes are logged as hex before being
        // forwarded unchanged.
        byte[] bytes = Base64.decodeBase64(cloudControlRaw.getRaw().getBytes());
        L.d("BlueMeshMessage", HexUtil.bytesToHexString(bytes));
        DeviceEventSender.meshRawReport(topicId, bytes);
    }

    /**
     * 子设备在线、离线状态订阅
     */
    private void handleOnlineStatus(JSONObject receiveData) {
        MeshOnlineStatusBean bean = receiveData.getObject("data", MeshOnlineStatusBean.class);

        List<String> offline = bean.getOfflineList();
        List<String> online = bean.getOnlineList();
        // The argument order is online first, then offline, the reverse of the order the lists are
        // read.
        DeviceEventSender.meshOnlineStatusUpdate(topicId, online, offline);
    }

    /**
     * control和query返回时解析
     */
    private void queryV22() {
        new MessageParserV22(this).parse(new MsgProtocol.MsgProtocolCallback() {
            @Override
            public void onProtocolData(Object data) {
                // topicId is passed as both the gateway id and the device id, so V22 updates are
                // attributed to the mesh itself rather than to a sub-device.
                DeviceStatusNotifier.notifyDpUpdate(topicId, topicId, JSONObject.toJSONString(((CloudControlBean2) data).getDps()), true);
            }

            @Override
            public void onProtocolError(String errorCode, String errorMsg) {
            }

            @Override
            public void onProtocolResult(int protocol, JSONObject receiveData) {
                dispatchReceiveData(protocol, receiveData);
            }
        });
    }

    private void dispatchReceiveData(int protocol, JSONObject receiveData) {
        // Only 30 (batch), 29 (raw) and 25 (online status) are handled; any other protocol number
        // is dropped silently.
        switch (protocol) {
            case 30:
                handleBatchReport(receiveData);
                break;
            case 29:
                handleRawReport(receiveData);
                break;
            case 25:
                handleOnlineStatus(receiveData);
                break;
        }
    }
}
