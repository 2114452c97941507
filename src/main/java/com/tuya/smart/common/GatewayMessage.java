/*
 * Processes a binary payload for a gateway and also acts as the parser's callback. process tries
 * protocol versions 2.2, then 2.1, then 1.1, and the first check that passes chooses the parser.
 * Decoded data points are pushed to DeviceStatusNotifier under topicId. Protocol 23 results are
 * converted to PublishQueryBean2_1, and their data is broadcast as JSON.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.CloudControlBean2;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.bean.PublishQueryBean2_1;
import com.tuya.smart.android.device.event.DeviceEventSender;
import com.tuya.smart.security.device.mqtt.protocol.MsgProtocol;

public class GatewayMessage extends DeviceMessage implements MsgProtocol.MsgProtocolCallback {

    public GatewayMessage(String pv, String topicId, String localKey, byte[] payload) {
        super(pv, topicId, localKey, payload);
    }

    @Override
    public void process() {
        // The gateway is looked up again here; only the 2.1 path uses it, to read
        // isIntranetControl.
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(topicId);
        if (TuyaUtil.checkPvVersion(protocolVersion, 2.2f)) {
            L.d("GWMessage ggg", "pv_2_2");
            requestV22();
        } else if (TuyaUtil.checkPvVersion(protocolVersion, 2.1f)) {
            L.d("GWMessage ggg", "pv_2_1");
            requestV21(gw);
        } else if (TuyaUtil.checkPvVersion(protocolVersion, 1.1f)) {
            requestV11();
        } else {
            L.d("GWMessage ggg", "云协议版本：" + protocolVersion + " App最大支持：" + 1.1f);
        }
    }

    private void requestV11() {
        new MessageParserV11(this).parse(this);
    }

    private void requestV22() {
        new MessageParserV22(this).parse(this);
    }

    private void requestV21(GwWrapperBean gw) {
        // This is the only parser given a flag from the cached gateway; the V11 and V22 parsers
        // receive just this message.
        new MessageParserV21(this, gw.isIntranetControl()).parse(this);
    }

    @Override
    public void onProtocolData(Object data) {
        // Callback data of any other type is ignored.
        if (data instanceof CloudControlBean2) {
            DeviceStatusNotifier.notifyDpUpdate(topicId, topicId, JSONObject.toJSONString(((CloudControlBean2) data).getDps()), true);
        }
    }

    /**
     * Parser errors are ignored.
     */
    @Override
    public void onProtocolError(String errorCode, String errorMsg) {

    }

    @Override
    public void onProtocolResult(int protocol, JSONObject receiveData) {
        // Only protocol 23 is handled; other protocol results are dropped.
        switch (protocol) {
            case 23:
                PublishQueryBean2_1 publishQueryBean2_1 = JSONObject.toJavaObject(receiveData, PublishQueryBean2_1.class);
                // Only the data part of the query result is re-serialized and sent.
                DeviceEventSender.dataRecieveNotify(JSONObject.toJSONString(publishQueryBean2_1.getData()));
                break;
        }
    }
}
