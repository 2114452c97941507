package com.tuya.smart.common;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.FindDeviceBean;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.device.link.IConnectListener;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;

/**
 * Last step of EZ pairing: fetches the activated gateway from the cloud and hands it to the
 * listener's onActiveSuccess. A new-version gateway bound with a token is looked up among the
 * token's gateways; a legacy one (no token) by its id.
 */
public class DeviceActivator {
    private final IConnectListener connectListener;
    private final GwBusiness mBusiness = new GwBusiness();

    public DeviceActivator(Context context, IConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void activate(FindDeviceBean bean) {
        activate(bean, null);
    }

    public void activate(final FindDeviceBean bean, String token) {
        // Both lookups share this listener, so both report errors and matches the same way.
        Business.ResultListener<ArrayList<GwDevResp>> listener = new Business.ResultListener<ArrayList<GwDevResp>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
                if (connectListener != null) {
                    // Cloud failures are passed through with the response's own code and message.
                    connectListener.onActiveError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
                if (bizResult != null) {
                    for (GwDevResp gw : bizResult) {
                        // Gateways are matched by id; other gateways in the token's list are
                        // ignored, and only the first match is reported.
                        if (gw != null && TextUtils.equals(gw.getGwId(), bean.getGwId())) {
                            if (connectListener != null) {
                                connectListener.onActiveSuccess(gw);
                            }
                            return;
                        }
                    }
                }
                if (connectListener != null) {
                    // "1003" covers both a null list and a list without this gateway.
                    connectListener.onActiveError("1003", "");
                }
            }
        };
        // The token path needs a new-version gateway and a non-empty token; anything else falls
        // back to the gateway id.
        if (bean.getNewVersion() && !TextUtils.isEmpty(token)) {
            mBusiness.getGwListByToken(token, listener);
        } else {
            mBusiness.getGwDevByGwId(bean.getGwId(), listener);
        }
    }

    /**
     * Drops a lookup still on its way, so a cancelled run reports nothing.
     */
    public void reset() {
        mBusiness.cancelAll();
    }

    public void onDestroy() {
        // The same as reset: any lookup still running is cancelled.
        mBusiness.cancelAll();
    }
}
