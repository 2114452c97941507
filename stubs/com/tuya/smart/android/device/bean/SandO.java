// Stand-in for the cloud SDK's SandO: sequence and order numbers of a LAN frame.
package com.tuya.smart.android.device.bean;

public class SandO {
    private int s;
    private int o;

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public int getO() {
        return o;
    }

    public void setO(int o) {
        this.o = o;
    }
}
