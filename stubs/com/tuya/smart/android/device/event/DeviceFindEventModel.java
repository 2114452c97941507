// Stand-in for the cloud SDK's DeviceFindEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

public class DeviceFindEventModel {
    private HgwBean gw;

    public DeviceFindEventModel() {
    }

    public DeviceFindEventModel(HgwBean gw) {
        this.gw = gw;
    }

    public HgwBean getGw() {
        return gw;
    }

    public void setGw(HgwBean gw) {
        this.gw = gw;
    }
}
