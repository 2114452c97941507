// Stand-in for the cloud SDK's HgwResponse: a frame a LAN gateway sent.
package com.tuya.smart.android.hardware.intranet;

public class HgwResponse {
    private int type;
    private byte[] dataBinary;

    public HgwResponse() {
    }

    public HgwResponse(int type, byte[] dataBinary) {
        this.type = type;
        this.dataBinary = dataBinary;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getDataBinary() {
        return dataBinary;
    }

    public void setDataBinary(byte[] dataBinary) {
        this.dataBinary = dataBinary;
    }
}
