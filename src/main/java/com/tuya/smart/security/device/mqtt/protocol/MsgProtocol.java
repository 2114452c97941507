package com.tuya.smart.security.device.mqtt.protocol;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.common.DeviceMessage;

/**
 * Base for MQTT message protocols; subclasses read the DeviceMessage fixed at construction.
 */
public abstract class MsgProtocol {
    protected final DeviceMessage message;

    public MsgProtocol(DeviceMessage message) {
        this.message = message;
    }

    public interface MsgProtocolCallback{
        public void onProtocolError(String errorCode, String errorMsg);
        public void onProtocolData(Object obj);
        public void onProtocolResult(int code, JSONObject result);
    }
}
