// Stand-in for the cloud SDK's IActiveModel.
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.hardware.intranet.bean.APConfigBean;

public interface IActiveModel {
    void onDestroy();
    void setApConfig(APConfigBean config);
    void setGwId(String gwId);
    void active();
    boolean isGWExists();
}
