// Stand-in for the cloud SDK's GwWrapperBean: a gateway with its devices and its LAN link.
package com.tuya.smart.android.device.bean;

import java.util.Map;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

public class GwWrapperBean {
    private GwBean gwBean;
    private Map<String, DevWrapperBean> devMap;
    private HgwBean hgwBean;

    public GwBean getGwBean() {
        return gwBean;
    }

    public void setGwBean(GwBean gwBean) {
        this.gwBean = gwBean;
    }

    public Map<String, DevWrapperBean> getDevMap() {
        return devMap;
    }

    public void setDevMap(Map<String, DevWrapperBean> devMap) {
        this.devMap = devMap;
    }

    public HgwBean getHgwBean() {
        return hgwBean;
    }

    public void setHgwBean(HgwBean hgwBean) {
        this.hgwBean = hgwBean;
    }

    /**
     * Reachable on the LAN.
     */
    public boolean isIntranetControl() {
        return hgwBean != null;
    }

    public boolean isOnline() {
        return isIntranetControl() || (gwBean != null && gwBean.getIsOnline());
    }
}
