package com.tuya.smart.security.device.mqtt.protocol;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.common.ns;

/**
 * Base for MQTT message protocols; subclasses read the ns message fixed at construction.
 */
public abstract class MsgProtocol {
    protected final ns message;

    public MsgProtocol(ns message) {
        this.message = message;
    }

    public interface MsgProtocolCallback{
        public void onProtocolError(String errorCode, String errorMsg);
        public void onProtocolData(Object obj);
        public void onProtocolResult(int code, JSONObject result);
    }
}
