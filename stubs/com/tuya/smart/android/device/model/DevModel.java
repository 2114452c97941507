package com.tuya.smart.android.device.model;

import android.content.Context;

import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

/**
 * Stand-in for the cloud SDK's gateway model: removes or renames one gateway in the cloud.
 */
public class DevModel {

    private final String gwId;
    private final GwBusiness mBusiness = new GwBusiness();

    public DevModel(Context context, String gwId) {
        this.gwId = gwId;
    }

    public void removeDevice(IControlCallback callback) {
        mBusiness.removeGw(gwId, listener(callback));
    }

    public void renameGw(String gwId, String name, IControlCallback callback) {
        mBusiness.renameGw(gwId, name, listener(callback));
    }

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

    public void onDestroy() {
        mBusiness.cancelAll();
    }
}
