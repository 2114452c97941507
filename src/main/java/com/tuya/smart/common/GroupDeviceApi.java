/*
 * Sends cloud requests for one group, each posting the groupId given at construction under API
 * version 1.0. The calls with a Boolean result share listener(), which forwards success, or the
 * error code and message, to an IControlCallback that may be null. getGroupDevList instead asks
 * for an array of DeviceBean and hands it on as it comes. onDestroy cancels the pending requests
 * of this instance's Business.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.IGetDevicesInGroupCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud calls for one Wi-Fi device group: rename, dismiss, data points, members.
 */
public class GroupDeviceApi {

    private final long groupId;
    private final Business mBusiness = new Business();

    public GroupDeviceApi(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Every request is built here, so each one carries the same groupId.
     */
    private ApiParams params(String apiName) {
        ApiParams params = new ApiParams(apiName, "1.0");
        params.putPostData("groupId", groupId);
        return params;
    }

    public void renameGroup(String name, IControlCallback callback) {
        ApiParams params = params("group.rename");
        params.putPostData("name", name);
        mBusiness.asyncRequest(params, Boolean.class, listener(callback));
    }

    public void dismissGroup(IControlCallback callback) {
        mBusiness.asyncRequest(params("group.dismiss"), Boolean.class, listener(callback));
    }

    public void publishDps(String dps, IControlCallback callback) {
        ApiParams params = params("group.dps.publish");
        params.putPostData("dps", dps);
        mBusiness.asyncRequest(params, Boolean.class, listener(callback));
    }

    public void updateGroupRelations(List<String> devIds, IControlCallback callback) {
        ApiParams params = params("group.devices.update");
        params.putPostData("devIds", devIds);
        mBusiness.asyncRequest(params, Boolean.class, listener(callback));
    }

    /**
     * Here the callback is called without a null check, so it must not be null.
     */
    public void getGroupDevList(final IGetDevicesInGroupCallback callback) {
        mBusiness.asyncArrayList(params("group.devices"), DeviceBean.class, new Business.ResultListener<ArrayList<DeviceBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<DeviceBean> bizResult, String apiName) {
                // A failure reports only the response's error code and message; bizResult is not
                // passed on.
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<DeviceBean> bizResult, String apiName) {
                callback.onSuccess(bizResult);
            }
        });
    }

    public void onDestroy() {
        mBusiness.cancelAll();
    }

    /**
     * The Boolean value itself is not looked at: any success response calls onSuccess(), and a
     * null callback drops the result.
     */
    private static Business.ResultListener<Boolean> listener(final IControlCallback callback) {
        return new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
    }
}
