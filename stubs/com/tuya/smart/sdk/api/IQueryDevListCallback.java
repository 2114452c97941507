// Stand-in for the cloud SDK's IQueryDevListCallback: callback.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.TuyaListBean;

public interface IQueryDevListCallback {
    void onSuccess(TuyaListBean listBean);
    void onFailure(String code, String error);
}
