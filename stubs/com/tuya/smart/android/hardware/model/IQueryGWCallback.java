// Stand-in for the cloud SDK's IQueryGWCallback: callback.
package com.tuya.smart.android.hardware.model;

import java.util.List;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

public interface IQueryGWCallback {
    void onSuccess(List<HgwBean> hgwBeans);
    void onError(String code, String error);
}
