/*
 * Plain holder for one configuration frame's header fields and payload bytes; every field starts
 * at zero or an empty array, and toString decodes the payload with the platform default charset.
 */
package com.tuya.smart.common;

public class ApConfigFrame {

    public int version = 0;
    public int type = 0 ;
    public int length = 0;
    public int flags = 0;
    public byte[] data = new byte[0];
    public int sequence = 0 ;

    public int getVersion() {
        return version;
    }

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

    @Override
    public String toString() {
        return "len: "+length+"; type: "+type+"; data: "+new String(data);
    }
}
