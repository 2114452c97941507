package com.tuya.smart.android.device.business;

import com.tuya.smart.android.device.bean.DeviceListRespBean;
import com.tuya.smart.android.device.bean.GroupDeviceRespBean;
import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud SDK's device-list and group business: the account's gateways, groups and
 * meshes, and the cloud's Wi-Fi groups (create, list devices of a product, rename, dismiss,
 * members, data points).
 */
public class GroupBusiness extends Business {

    public void queryGwDevList(ResultListener<DeviceListRespBean> listener) {
        asyncRequest(new ApiParams("device.list", "1.0"), DeviceListRespBean.class, listener);
    }

    public void addGroup(String productId, String name, List<String> devIds, ResultListener<Long> listener) {
        ApiParams params = new ApiParams("group.add", "1.0");
        params.putPostData("productId", productId);
        params.putPostData("name", name);
        params.putPostData("devIds", devIds);
        asyncRequest(params, Long.class, listener);
    }

    public void queryDevicesByProductId(String productId, ResultListener<ArrayList<GroupDeviceRespBean>> listener) {
        ApiParams params = new ApiParams("group.device.candidates", "1.0");
        params.putPostData("productId", productId);
        asyncArrayList(params, GroupDeviceRespBean.class, listener);
    }
}
