/*
 * Drives AP-mode pairing on the base class's handler. start pushes the Wi-Fi name, password and
 * token through the shared AP config and queues message 23, which triggers a token lookup.
 * Messages 8 and 9 carry a failed Result and a gateway list; the stopped flag gates all three.
 */
package com.tuya.smart.common;

import android.os.Message;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.ActiveTokenBean;
import com.tuya.smart.android.device.link.APConfigBuilder;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.security.device.link.BaseECSearch;

import java.util.ArrayList;

/**
 * AP-mode search: sends the Wi-Fi credentials and the token to the device (ApConfigBroadcaster),
 * then asks the cloud every 2 s for gateways that activated with the token. The first one found
 * stops the sending and goes to the ActiveGWListener.
 */
public class ApConnectSearcher extends BaseECSearch {
    private final APConfigBuilder builder;
    private final GwBindClient bindModel;
    private ActiveTokenBean tokenBean;
    /**
     * Starts true, so messages that arrive before start are dropped.
     */
    private boolean stopped = true;

    public ApConnectSearcher(APConfigBuilder builder) {
        super(builder.getContext());
        this.builder = builder;
        bindModel = new GwBindClient(TuyaSmartNetWork.getAppContext(), mHandler);
    }

    /**
     * Must be set before start, because start and every poll read the token from it.
     */
    public void setActiveTokenBean(ActiveTokenBean tokenBean) {
        this.tokenBean = tokenBean;
    }

    /**
     * Any earlier AP config is stopped first, so only this token's credentials go out; the first
     * poll follows 2 s later.
     */
    public void start() {
        stopped = false;
        ConfigFactory.getApConfig().stopConfig();
        ConfigFactory.getApConfig().startConfig(builder.getSsid(), builder.getPasswd(), tokenBean.getToken());
        scheduleNextLoop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false without calling super, so replies that land after stop do nothing.
        if (stopped) {
            return false;
        }
        switch (msg.what) {
            case 23:
                bindModel.getGWListByToken(tokenBean.getToken());
                break;
            case 8:
                // an expired token ends the search; other failures retry on the next poll
                if (!TextUtils.equals(((Result) msg.obj).getErrorCode(), "EXPIRE")) {
                    scheduleNextLoop();
                }
                break;
            case 9:
                // A null or empty list polls again; with several gateways only index 0 is
                // reported.
                ArrayList<GwDevResp> gws = ((Result<ArrayList<GwDevResp>>) msg.obj).getObj();
                if (gws != null && gws.size() > 0) {
                    L.d("ApConfigUDP", "gateway active: " + gws.get(0).getGwId());
                    stop();
                    if (activeGWListener != null) {
                        activeGWListener.onActiveGW(gws.get(0).getGwId());
                    }
                } else {
                    scheduleNextLoop();
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Polls are chained: the next one is queued only when a reply arrives, not on a fixed timer.
     */
    private void scheduleNextLoop() {
        if (!stopped) {
            mHandler.sendEmptyMessageDelayed(23, 2000);
        }
    }

    /**
     * stopped is set before message 23 is removed, so any reply still queued becomes a no-op.
     */
    private void stop() {
        stopped = true;
        mHandler.removeMessages(23);
        ConfigFactory.getApConfig().stopConfig();
    }

    @Override
    public void onDestroy() {
        stop();
        bindModel.onDestroy();
        super.onDestroy();
    }
}
