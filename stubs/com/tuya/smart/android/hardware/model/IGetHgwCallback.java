// Stand-in for the cloud SDK's IGetHgwCallback: callback.
package com.tuya.smart.android.hardware.model;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

public interface IGetHgwCallback {
    void onSuccess(HgwBean hgwBean);
    void onError(String code, String error);
}
