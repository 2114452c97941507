/*
 * Drives device binding after AP-mode provisioning. The searcher reports a newly activated gateway
 * id, the gateway client binds it, and the outcome comes back as handler messages that become
 * listener callbacks. The running flag gates every bind request, so start must come before any
 * binding, and cancel or onDestroy stop new requests. Message 3 rebinds the last stored gateway
 * id. Message 6 reports error 1002 and schedules message 3. Message 7 reports the first bound id,
 * or error 1003 when the list is empty.
 */
package com.tuya.smart.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.device.bean.ActiveTokenBean;
import com.tuya.smart.android.device.link.APConfigBuilder;
import com.tuya.smart.android.device.link.IApConnectListener;
import com.tuya.smart.android.device.link.IConfig;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.security.device.link.BaseECSearch;

import java.util.ArrayList;

/**
 * 配网绑定设备
 */

public class ApConfigBinder implements Handler.Callback, IConfig {

    private GwBindClient gwBinder;
    private ActiveTokenBean tokenBean;
    private ApConnectSearcher apSearcher;
    private String gwId;
    private APConfigBuilder configBuilder;
    private IApConnectListener connectListener;
    private SafeHandler handler;
    /**
     * Set by start and cleared by cancel and onDestroy; both the search callback and message 3
     * check it before binding.
     */
    private volatile boolean running = false;


    public ApConfigBinder(APConfigBuilder builder) {
        tokenBean = new ActiveTokenBean(builder.getToken());
        configBuilder = builder;
        connectListener = configBuilder.getApConnectListener();
        // Messages are handled on the constructing thread's looper, so the constructor must run on
        // a thread that has one.
        handler = new SafeHandler(Looper.myLooper(), this);
        gwBinder = new GwBindClient(TuyaSmartNetWork.getAppContext(), handler);
        apSearcher = new ApConnectSearcher(configBuilder);
        apSearcher.setActiveGWListener(new BaseECSearch.ActiveGWListener() {
            @Override
            public void onActiveGW(String activeGwId) {
                if (running) {
                    // Stored so that a later retry through message 3 rebinds the same gateway.
                    gwId = activeGwId;
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(gwId);
                    gwBinder.bindGWByGwIds(ids, tokenBean.getToken());
                }
            }
        });

    }


    @Override
    public void start() {
        running = true;
        apSearcher.setActiveTokenBean(tokenBean);
        apSearcher.start();
    }

    @Override
    public void cancel() {
        running = false;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 3:
                if (running) {
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(gwId);
                    gwBinder.bindGWByGwIds(ids, tokenBean.getToken());
                }
                break;
            case 6:
                if (connectListener != null) {
                    connectListener.onActiveError("1002", "");
                }
                // retry the binding later
                handler.sendEmptyMessageDelayed(3, 2000);
                break;
            case 7:
                L.d("ApConfigUDP", "网关绑定成功...");
                Result result = (Result) msg.obj;
                // The result object is expected to carry the list of bound gateway ids; only the
                // first one is reported.
                ArrayList<String> ids = (ArrayList<String>) result.getObj();
                if (ids.size() > 0) {
                    if (connectListener != null) {
                        connectListener.onDeviceConnect(ids.get(0));
                    }

                } else {
                    if (connectListener != null) {
                        connectListener.onActiveError("1003", "");
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public void onDestroy() {
        // Cleared first so that a late search callback sends no further bind request.
        running = false;
        if (handler != null) {
            handler.destroy();
        }
        gwBinder.onDestroy();
        apSearcher.onDestroy();
    }

}
