/*
 * Runs one device configuration by racing two discovery paths and then activating the winner.
 * start resets the activator, resumes DeviceFindSearch and starts EZTokenSearch. The first search
 * to report a gateway calls cancel, which sets the flag the other listener checks. A gateway found
 * by the token search is bound through GwBindClient, whose reply returns to handleMessage and
 * leads to activation with the token. A gateway from DeviceFindSearch is removed, then activated
 * through the hardware manager and DeviceActivator without a token.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.os.Message;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.bean.FindDeviceBean;
import com.tuya.smart.android.device.link.EZConfigBuilder;
import com.tuya.smart.android.device.link.IConfig;
import com.tuya.smart.android.device.link.IConnectListener;
import com.tuya.smart.android.device.model.DevModel;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.mvp.presenter.BasePresenter;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.security.device.link.BaseECSearch;

import java.util.ArrayList;

public class EZConfigPresenter extends BasePresenter implements IConfig {
    private final GwBindClient gwBindModel;
    private DeviceActivator activator;
    private final Context context;
    private final DeviceFindSearch deviceFindSearch;
    private final IConnectListener connectListener;
    private boolean cancelled;
    private DevModel devModel;
    private final EZTokenSearch tokenSearch;

    public EZConfigPresenter(EZConfigBuilder builder) {
        this.context = builder.getContext();
        // GwBindClient posts its replies to this presenter's mHandler, and handleMessage handles
        // them.
        gwBindModel = new GwBindClient(TuyaSmartNetWork.getAppContext(), mHandler);
        connectListener = builder.getConnectListener();
        tokenSearch = new EZTokenSearch(context, connectListener);
        // This must run before start, because startSearch reads the token from the builder that it
        // stores.
        tokenSearch.applyBuilder(builder);
        deviceFindSearch = new DeviceFindSearch(context);
        activator = new DeviceActivator(context, connectListener);
        registerListeners();
    }

    private void registerListeners() {
        tokenSearch.setActiveGWListener(new BaseECSearch.ActiveGWListener() {
            @Override
            public void onActiveGW(String gwId) {
                if (!cancelled) {
                    // Cancelling first stops the other search and the token polling before binding
                    // begins. The single gateway id is wrapped in a one-element list for
                    // bindGateways.
                    cancel();
                    ArrayList<String> gwIds = new ArrayList<String>();
                    gwIds.add(gwId);
                    connectListener.onDeviceFind(gwId);
                    bindGateways(gwIds);
                }
            }
        });
        deviceFindSearch.setActiveGWListener(new BaseECSearch.ActiveGWListener() {
            @Override
            public void onActiveGW(final String gwId) {
                if (!cancelled) {
                    connectListener.onDeviceFind(gwId);
                    cancel();

                    // devModel is kept in a field so onDestroy can release it.
                    devModel = new DevModel(context, gwId);
                    // Both onError and onSuccess continue to activateLegacy, so activation goes
                    // ahead whether or not removal succeeded.
                    devModel.removeDevice(new IControlCallback() {
                        @Override
                        public void onError(String code, String error) {
                            activateLegacy(gwId);

                        }

                        @Override
                        public void onSuccess() {
                            activateLegacy(gwId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Activates the gateway against the configured gateway API and MQTT URLs. On success it passes
     * a FindDeviceBean marked not new-version to DeviceActivator with no token. Failure is only
     * logged, so the listener hears nothing from this step.
     */
    private void activateLegacy(final String gwId) {
        TuyaSmartHardwareManager.getInstance()
                .active(gwId, TuyaSmartNetWork.getGwApiUrl(), TuyaSmartNetWork.getGwMqttUrl(), new IControlCallback() {
                    @Override
                    public void onError(String code, String error) {
                        L.d("EZConfig", "旧的配网方案激活失败 " + code + " " + error);
                    }

                    @Override
                    public void onSuccess() {
                        FindDeviceBean findDeviceBean = new FindDeviceBean();
                        findDeviceBean.setGwId(gwId);
                        findDeviceBean.setNewVersion(false);
                        activator.activate(findDeviceBean);
                    }

                });
    }


    public void bindGateways(ArrayList<String> gwIds) {
        // A null or empty list is ignored. Otherwise the request uses the token the token search
        // last stored.
        if (gwIds == null || gwIds.size() == 0) {
            return;
        }
        gwBindModel.bindGWByGwIds(gwIds, tokenSearch.getToken());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 6:
                // Message 6 reports error 1002.
                connectListener.onActiveError("1002", "");
                break;

            case 7:
                // Message 7 carries a Result with a list of gateway ids. Only the first id is
                // activated, marked new-version and sent with the token. An empty list reports
                // error 1003.
                Result<ArrayList<String>> resultGetList = (Result<ArrayList<String>>) msg.obj;
                ArrayList<String> gwids = resultGetList.getObj();
                if (gwids.size() > 0) {
                    FindDeviceBean deviceBean = new FindDeviceBean();
                    deviceBean.setGwId(gwids.get(0));
                    deviceBean.setNewVersion(true);
                    activator.activate(deviceBean, tokenSearch.getToken());
                } else {
                    connectListener.onActiveError("1003", "");
                }
                break;
        }
        // Every message, handled or not, is also passed to BasePresenter.
        return super.handleMessage(msg);
    }

    @Override
    public void start() {
        // Clearing cancelled first lets the restarted searches' listener callbacks through.
        cancelled = false;
        activator.reset();
        deviceFindSearch.resume();
        tokenSearch.startSearch();

        if(connectListener!=null) {
            connectListener.onConfigStart();
        }
    }

    @Override
    public void cancel() {
        // A run can call cancel more than once, from a search listener and again from onDestroy.
        // Each call notifies onConfigEnd.
        L.d("EZConfig", "cancel");
        cancelled = true;
        activator.reset();
        deviceFindSearch.pause();
        tokenSearch.stopSearch();
        if(connectListener!=null)
        connectListener.onConfigEnd();
    }

    @Override
    public void onDestroy() {
        L.d("EZConfig", "onDestroy");
        // cancel runs first, so the searches stop and the listener gets onConfigEnd before each
        // component is destroyed.
        cancel();
        activator.onDestroy();
        gwBindModel.onDestroy();
        tokenSearch.onDestroy();
        if(devModel!=null) {
            devModel.onDestroy();
        }
        deviceFindSearch.onDestroy();
        super.onDestroy();
    }

}
