/*
 * Watches for devices that report activation under a given token and turns the token checker's
 * events into calls on the caller's activator listener. start begins the checker. Each
 * found-devices event reports one gateway id as a "device_find" step. An activation event fetches
 * the full sub-device from its mesh and reports success or failure. Activation, stop and onDestroy
 * all tear down the checker, so one instance covers a single activation run.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.api.response.ConfigErrorRespBean;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.mvp.presenter.BasePresenter;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshActivatorListener;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshActivator;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.tuya.smart.security.device.mesh.CheckDevActiveStatusByToken;

import java.util.List;

public class BlueMeshActivator extends BasePresenter implements ITuyaBlueMeshActivator, CheckDevActiveStatusByToken.IMultiEZSearchListener {

    private final IBlueMeshActivatorListener listener;
    private final CheckDevActiveStatusByToken statusChecker;
    private final String token;

    public BlueMeshActivator(String token, IBlueMeshActivatorListener listener) {
        this.token = token;
        this.listener = listener;
        statusChecker = new CheckDevActiveStatusByToken(TuyaSdk.getApplication(), this.token, this);
    }

    @Override
    public void onDevicesFound(List<GwDevResp> devIds) {
        if(listener != null){
            // Only the first entry's gateway id is reported, so the list must be non-empty.
            listener.onStep("device_find", devIds.get(0).getGwId());
        }
    }

    @Override
    public void onDeviceActivated(GwDevResp gwDevResp) {
        TuyaBlueMesh.newBlueMeshInstance(gwDevResp.getMeshId()).getSubDev(gwDevResp.getGwId(), new IBlueMeshGetSubDevCallback() {
            @Override
            public void onSuccess(BlueMeshSubDevBean subDev) {
                if(listener != null){
                    listener.onSuccess(subDev);
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                if(listener != null){
                    listener.onFailure(errorCode, error);
                }
            }
        });
        // stop is called as soon as getSubDev returns, without waiting for its callback, which
        // ends the token checker once any device is activated.
        stop();
    }

    @Override
    public void onFindError(List<ConfigErrorRespBean> obj) {
        if(listener != null){
            // fastjson serializes the error list to a JSON string so it fits the listener's string
            // message.
            listener.onFailure("find_error", JSONObject.toJSONString(obj));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        statusChecker.onDestroy();
    }

    @Override
    public void start() {
        statusChecker.start();
    }

    @Override
    public void stop() {
        onDestroy();
    }
}
