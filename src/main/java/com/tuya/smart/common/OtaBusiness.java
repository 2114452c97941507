package com.tuya.smart.common;

import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;

import java.util.ArrayList;

/**
 * Cloud calls for a device's firmware upgrade: the available upgrades, and the confirmation that
 * starts one. onDestroy (inherited) cancels the calls in flight.
 */
public class OtaBusiness extends Business {

    public void getUpgradeInfo(String devId, ResultListener<ArrayList<UpgradeInfoBean>> listener) {
        ApiParams params = new ApiParams("device.upgrade.info", "1.0");
        params.putPostData("devId", devId);
        // The listener gets the response array parsed into UpgradeInfoBean items.
        asyncArrayList(params, UpgradeInfoBean.class, listener);
    }

    public void confirmUpgrade(String devId, int type, ResultListener<Boolean> listener) {
        ApiParams params = new ApiParams("device.upgrade.confirm", "1.0");
        params.putPostData("devId", devId);
        // type is sent as given, with no range check.
        params.putPostData("type", type);
        // The listener gets the response parsed as a Boolean.
        asyncRequest(params, Boolean.class, listener);
    }
}
