// Stand-in for the cloud SDK's CloudControlRawBean: a raw mesh report relayed by the cloud.
package com.tuya.smart.android.device.bean;

public class CloudControlRawBean {
    private String raw;

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
