// Stand-in for the cloud SDK's TuyaSmartRequest: a cloud api call by name.
package com.tuya.smart.sdk;

import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.IRequestCallback;

import java.util.Map;

/**
 * The result is the api's JSON result as fastjson reads it (an object, array, Boolean, ...).
 */
public class TuyaSmartRequest {

    private static final TuyaSmartRequest INSTANCE = new TuyaSmartRequest();

    private final Business mBusiness = new Business();

    public static TuyaSmartRequest getInstance() {
        return INSTANCE;
    }

    public void requestWithApiName(String apiName, String version, Map<String, Object> postData, final IRequestCallback callback) {
        ApiParams params = new ApiParams(apiName, version);
        params.putPostData(postData);
        mBusiness.asyncRequest(params, Object.class, new Business.ResultListener<Object>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Object bizResult, String apiName) {
                if (callback != null) {
                    callback.onFailure(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Object bizResult, String apiName) {
                if (callback != null) {
                    callback.onSuccess(bizResult);
                }
            }
        });
    }
}
