/*
 * Carries one outgoing local-network frame: target gateway id, user id, frame type code and the
 * payload bytes framed by the protocol classes. Its fields are public as well as exposed through
 * accessors, and protocolVersion has no setter.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.mvp.bean.IRequest;

public class TuyaRequest implements IRequest {
    public String protocolVersion;//协议版本
    public String gwId;
    public String uid;
    public int type;//FrameTypeEnum
    public byte[] data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
