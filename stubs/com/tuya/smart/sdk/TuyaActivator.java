// Stand-in for the cloud SDK's TuyaActivator: pairing tokens and pairing runs (mesh gateway, Wi-Fi EZ).
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.link.EZConfigBuilder;
import com.tuya.smart.android.device.link.IConnectListener;
import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.common.BlueMeshActivator;
import com.tuya.smart.common.EZConfigPresenter;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshActivatorListener;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshActivator;
import com.tuya.smart.sdk.builder.ActivatorBuilder;

public class TuyaActivator {

    private static final TuyaActivator INSTANCE = new TuyaActivator();

    private final Business mBusiness = new Business();

    public static TuyaActivator getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the cloud for a token that lets a gateway join the mesh.
     */
    public void getMeshToken(String meshId, final ITuyaActivatorGetToken callback) {
        ApiParams params = new ApiParams("mesh.token.get", "1.0");
        params.putPostData("meshId", meshId);
        mBusiness.asyncRequest(params, String.class, new Business.ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                callback.onFailure(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, String token, String apiName) {
                callback.onSuccess(token);
            }
        });
    }

    public ITuyaBlueMeshActivator newBlushMeshActivator(String token, IBlueMeshActivatorListener listener) {
        return new BlueMeshActivator(token, listener);
    }

    /**
     * EZ pairing through EZConfigPresenter; its connect events are told to the builder's listener.
     * The run stops with error "timeout" after the builder's time-out (seconds).
     */
    public ITuyaActivator newMultiActivator(final ActivatorBuilder builder) {
        final ITuyaSmartActivatorListener listener = builder.getListener();
        final Handler handler = new Handler(Looper.getMainLooper());
        final EZConfigPresenter presenter = new EZConfigPresenter(new EZConfigBuilder()
                .setContext(builder.getContext())
                .setSsid(builder.getSsid())
                .setPasswd(builder.getPassword())
                .setToken(builder.getToken())
                .setConnectListener(new IConnectListener() {
                    @Override
                    public void onConfigStart() {
                    }

                    @Override
                    public void onConfigEnd() {
                    }

                    @Override
                    public void onDeviceFind(String gwId) {
                        listener.onStep("device_find", gwId);
                    }

                    @Override
                    public void onActiveSuccess(GwDevResp gwDevResp) {
                        handler.removeCallbacksAndMessages(null);
                        listener.onActiveSuccess(gwDevResp);
                    }

                    @Override
                    public void onActiveError(String code, String error) {
                        handler.removeCallbacksAndMessages(null);
                        listener.onError(code, error);
                    }
                }));
        return new ITuyaActivator() {
            @Override
            public void start() {
                presenter.start();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.cancel();
                        listener.onError("timeout", "timeout");
                    }
                }, builder.getTimeOut() * 1000L);
            }

            @Override
            public void stop() {
                handler.removeCallbacksAndMessages(null);
                presenter.cancel();
            }

            @Override
            public void onDestroy() {
                handler.removeCallbacksAndMessages(null);
                presenter.onDestroy();
            }
        };
    }
}
