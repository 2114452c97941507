/*
 * Base holder for one incoming device message. It keeps the protocol version, topic id, local key
 * and raw payload, all fixed at construction. Subclasses override process, which does nothing
 * here.
 */
package com.tuya.smart.common;

public class DeviceMessage {

    protected final String topicId;
    protected final byte[] payload;
    protected final String protocolVersion;
    protected final String localKey;

    public DeviceMessage(String pv, String topicId, String localKey, byte[] payload) {
        this.topicId = topicId;
        this.payload = payload;
        this.protocolVersion = pv;
        this.localKey = localKey;
    }

    public String getTopicId() {
        return topicId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void process() {
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getLocalKey() {
        return localKey;
    }

}
