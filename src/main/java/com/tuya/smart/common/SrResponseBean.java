package com.tuya.smart.common;

public class SrResponseBean {
    private String version;
    private int sequenceNumber;
    private int signature;

    public void setVersion(String version) {
        this.version = version;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int o) {
        this.sequenceNumber = o;
    }

    public int getSignature() {
        return signature;
    }

    public void setSignature(int s) {
        this.signature = s;
    }
}
