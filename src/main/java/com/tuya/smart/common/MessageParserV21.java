package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.AESUtil;
import com.tuya.smart.android.common.utils.Base64;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.bean.CloudControlBean2;
import com.tuya.smart.security.device.mqtt.protocol.MsgProtocol;

import java.nio.charset.Charset;

/**
 * Cloud MQTT message, protocol 2.1. Payload: the version (3 bytes), a 16-digit signature
 * (PublishSignUtil.md5Hex of "data=BODY||pv=VERSION||localKey", middle 16 digits), then BODY:
 * Base64 of the AES cipher (key = localKey) of {"protocol":n,"t":..,"data":{..}}.
 * Protocol 4 is a dp report (data = CloudControlBean2) and goes to onProtocolData, unless the
 * device is controlled on the LAN (its LAN reports win); any other protocol goes to
 * onProtocolResult with the whole JSON.
 */
public class MessageParserV21 extends MsgProtocol {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final boolean intranetControl;

    public MessageParserV21(DeviceMessage message, boolean intranetControl) {
        super(message);
        this.intranetControl = intranetControl;
    }

    public void parse(MsgProtocolCallback callback) {
        byte[] payload = message.getPayload();
        // 19 bytes = 3 for the version plus 16 for the signature. A payload of exactly 19 bytes
        // has an empty body.
        if (payload == null || payload.length < 19) {
            callback.onProtocolError("DATA_ERROR", "payload too short");
            return;
        }
        String pv = new String(payload, 0, 3, UTF8);
        String sign = new String(payload, 3, 16, UTF8);
        String body = new String(payload, 19, payload.length - 19, UTF8);
        // The signature covers the still encoded body text, so it is checked before decoding. A
        // wrong localKey fails here, not in decrypt.
        String localSign = PublishSignUtil.md5Hex("data=" + body + "||pv=" + pv + "||" + message.getLocalKey()).substring(8, 24);
        if (!localSign.equals(sign)) {
            callback.onProtocolError("SIGN_ERROR", "sign mismatch");
            return;
        }
        JSONObject obj;
        try {
            // Any decode or parse failure is reported as DECRYPT_ERROR, bad JSON under protocol
            // 1.1 included.
            obj = JSONObject.parseObject(decodeBody(body));
        } catch (Exception e) {
            callback.onProtocolError("DECRYPT_ERROR", String.valueOf(e.getMessage()));
            return;
        }
        if (obj == null) {
            callback.onProtocolError("DATA_ERROR", "empty data");
            return;
        }
        // A missing protocol field reads as 0 and goes to onProtocolResult.
        int protocol = obj.getIntValue("protocol");
        if (protocol == 4) {
            if (intranetControl) {
                L.d("MessageParser", "局域网在线，云数据返回: " + obj.getString("data"));
            } else {
                // data is mapped onto CloudControlBean2. A missing data field gives null.
                callback.onProtocolData(obj.getObject("data", CloudControlBean2.class));
            }
        } else {
            callback.onProtocolResult(protocol, obj);
        }
    }

    /**
     * The JSON text of the body.
     */
    protected String decodeBody(String body) throws Exception {
        AESUtil aesUtil = new AESUtil();
        aesUtil.setALGO("AES");
        // The key bytes use the platform default charset, while the body uses UTF-8.
        aesUtil.setKeyValue(message.getLocalKey().getBytes());
        return aesUtil.decrypt(Base64.decodeBase64(body.getBytes(UTF8)));
    }
}
