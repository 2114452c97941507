// Stand-in for the cloud SDK's HgwUpdateEventModel: posted on the SDK event bus.
package com.tuya.smart.android.hardware.event;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

public class HgwUpdateEventModel {
    private HgwBean hgwBean;

    public HgwUpdateEventModel() {
    }

    public HgwUpdateEventModel(HgwBean hgwBean) {
        this.hgwBean = hgwBean;
    }

    public HgwBean getHgwBean() {
        return hgwBean;
    }

    public void setHgwBean(HgwBean hgwBean) {
        this.hgwBean = hgwBean;
    }
}
