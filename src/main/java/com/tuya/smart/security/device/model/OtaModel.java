/*
 * Checks for and confirms firmware upgrades of one device through an OtaBusiness instance created
 * with the model, passing the fixed device id to every request. Upgrade info goes straight to the
 * caller's ResultListener. confirmUpgrade adapts the business result to the simpler
 * OtaConfirmListener. onDestroy forwards only to the OtaBusiness.
 */
package com.tuya.smart.security.device.model;

import android.content.Context;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.common.OtaBusiness;

import java.util.ArrayList;

/**
 * Wraps the OtaBusiness upgrade manager for one fixed device id; every call targets that device.
 */
public class OtaModel extends BaseModel {
    private final String deviceId;
    private OtaBusiness upgradeManager;

    public OtaModel(String deviceId, Context context, SafeHandler handler) {
        super(context, handler);
        this.deviceId = deviceId;
        upgradeManager = new OtaBusiness();
    }

    @Override
    public void onDestroy() {
        upgradeManager.onDestroy();
    }

    public void getUpgradeInfoList(Business.ResultListener<ArrayList<UpgradeInfoBean>> resultListener) {
        upgradeManager.getUpgradeInfo(deviceId, resultListener);
    }

    /**
     * type is handed to OtaBusiness unchanged; a null confirmListener is allowed and makes the
     * outcome be ignored.
     */
    public void confirmUpgrade(int type, final OtaConfirmListener confirmListener) {
        upgradeManager.confirmUpgrade(deviceId, type, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (confirmListener != null) {
                    // Only the response's error code and message are forwarded; the Boolean result
                    // and api name are dropped.
                    confirmListener.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (confirmListener != null) {
                    // onConfirm fires for any success response, without looking at the Boolean
                    // result value.
                    confirmListener.onConfirm();
                }
            }
        });
    }

    /**
     * Two-outcome listener that confirmUpgrade uses instead of the raw Business.ResultListener.
     */
    public interface OtaConfirmListener{
        public void onConfirm();
        public void onError(String errorCode, String errorMsg);
    }
}
