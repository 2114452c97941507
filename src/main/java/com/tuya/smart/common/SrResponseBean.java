/*
 * Holds the header fields that IntranetProtocol3_2.parseResponseHeader reads from a device frame;
 * signature and sequence number feed the duplicate check, and version has only a setter.
 */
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

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getSignature() {
        return signature;
    }

    public void setSignature(int signature) {
        this.signature = signature;
    }
}
