package com.tuya.smart.common;

/**
 * Cloud MQTT message, protocol 1.1: laid out and signed as 2.1 (MessageParserV21), but the body
 * is the plain JSON text.
 */
public class MessageParserV11 extends MessageParserV21 {

    public MessageParserV11(DeviceMessage message) {
        super(message, false);
    }

    /**
     * No decryption: the body after the signature is already the JSON text.
     */
    @Override
    protected String decodeBody(String body) {
        return body;
    }
}
