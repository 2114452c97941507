package com.tuya.smart.common;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

import java.util.List;

/**
 * Posted on the SDK event bus when a LAN search found gateways.
 */
public class DeviceSearchEventModel {

    private List<HgwBean> hgwBeans;

    /**
     * The caller's list is kept as the same reference, so later changes to it show through
     * getHgwBeans.
     */
    public DeviceSearchEventModel(List<HgwBean> hgwBeans) {
        this.hgwBeans = hgwBeans;
    }

    public List<HgwBean> getHgwBeans() {
        return hgwBeans;
    }
}
