/*
 * Gets an activation token, broadcasts it with the Wi-Fi credentials through the EZ config sender,
 * then polls every two seconds for gateways registered under that token. The token comes from the
 * builder if one is set. Otherwise it comes from a GwBindClient request, guarded by a message 16
 * posted 30 seconds later. Polling is a chain of delayed message 23s: each reply either reports
 * the first gateway found or schedules the next poll. stopSearch ends the chain by setting stopped
 * and removing pending messages.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.ActiveTokenBean;
import com.tuya.smart.android.device.link.EZConfigBuilder;
import com.tuya.smart.android.device.link.IConnectListener;
import com.tuya.smart.android.device.model.IECBindModel;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.security.device.link.BaseECSearch;

import java.util.ArrayList;

public class EZTokenSearch extends BaseECSearch {
    private final IECBindModel bindModel;
    private boolean stopped;
    private String token;
    private EZConfigBuilder builder;
    private String passwd;
    private String ssid;
    private IConnectListener connectListener;

    public EZTokenSearch(Context context, IConnectListener connectListener) {
        super(context);
        this.connectListener = connectListener;
        bindModel = new GwBindClient(TuyaSmartNetWork.getAppContext(), mHandler);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Once stopped, replies that arrive later are dropped here, and the superclass handler is
        // skipped too.
        if (stopped) {
            return false;
        }

        switch (msg.what) {
            case 5:
                if (connectListener != null) {
                    connectListener.onActiveError("1004", "");
                }
                break;
            case 4:

                Result<ActiveTokenBean> result = (Result<ActiveTokenBean>) msg.obj;
                // Removing the pending message 16 keeps the 30-second error from firing once a
                // token has arrived.
                removeTimeoutMessage();
                onTokenReceived(result.getObj());
                break;

            case 8:
                Result resultGetToken = (Result) msg.obj;
                // A failed poll is retried unless the error code is EXPIRE. In that case polling
                // ends with no listener call.
                if (!TextUtils.equals(resultGetToken.getErrorCode(), "EXPIRE")) {
                    scheduleNextLoop();
                }
                break;

            case 9:

                L.d("EZSearchNew", "WHAT_GET_GW_LIST_BY_TOKEN_SUCCESS");
                Result<ArrayList<GwDevResp>> resultGetGW = (Result<ArrayList<GwDevResp>>) msg.obj;
                ArrayList<GwDevResp> gwDevResps = resultGetGW.getObj();
                // Only the first gateway is reported, and no further poll is scheduled on this
                // branch, so polling ends once a gateway is found.
                if (gwDevResps.size() > 0) {
                    // found new device
                    if(activeGWListener !=null){
                        activeGWListener.onActiveGW(gwDevResps.get(0).getGwId());
                    }
                } else {
                    // wait for new device
                    scheduleNextLoop();
                }
                break;
            case 16:

                // Message 16 is reached only when no token arrived within 30 seconds of the
                // request. Stopping first means no poll is left queued before error 1001 is
                // reported.
                stopSearch();
                if (connectListener != null) {
                    connectListener.onActiveError("1001", "网络错误");
                }

                break;
            case 18:
                if (connectListener != null) {
                    // For error 1007, the result's payload is serialized to JSON as the message.
                    connectListener.onActiveError("1007", JSONObject.toJSONString(((Result)msg.obj).getObj()));
                }
                break;

            // polling for gateways activated with the token
            case 23:
                L.d("EZSearchNew", "getGWListByToken");

                // This uses the token stored by onTokenReceived, and the reply comes back as
                // message 8 or 9 to this handler.
                bindModel.getGWListByToken(token);
                break;
        }


        return super.handleMessage(msg);
    }

    private void removeTimeoutMessage() {
        mHandler.removeMessages(16);
    }


    public void startSearch() {
        stopped = false;
        // A token from the builder skips both the network request and the 30-second message.
        String token = builder.getToken();
        if(!TextUtils.isEmpty(token)){
            ActiveTokenBean tokenBean = new ActiveTokenBean(token);
            onTokenReceived(tokenBean);
        }else {

            bindModel.getGwActiveToken();
            mHandler.sendEmptyMessageDelayed(16, 1000 * 30);
        }
    }

    public void stopSearch() {
        stopped = true;
        stopSendEc();
        // Removing both message types means neither a queued poll nor the 30-second error can fire
        // after stopping.
        mHandler.removeMessages(23);
        mHandler.removeMessages(16);
    }

    private void stopSendEc() {
        L.d("EZSearchNew", "stopSendEC");
        ConfigFactory.getEzConfig().stopConfig();
    }



    private void onTokenReceived(ActiveTokenBean tokenBean) {
        // Only the bare token is kept, for polling and binding. The broadcast payload is the
        // region name, token and secret joined in that order.
        token = tokenBean.getToken();
        sendEcWithToken(TuyaSmartNetWork.getRegion().name() + tokenBean.getToken() + tokenBean.getSecret());
        continueLoop();
    }

    private void continueLoop() {
        scheduleNextLoop();
    }
    private void sendEcWithToken(String token) {
        // Any earlier broadcast is stopped before a new one starts.
        stopSendEc();
        ConfigFactory.getEzConfig().startConfig(ssid, passwd, token);
    }

    private void scheduleNextLoop() {
        L.d("EZSearchNew", "goNextLoop");
        // Once stopped, no new poll is queued, so a late reply cannot restart the chain.
        if (!stopped) {
            mHandler.sendEmptyMessageDelayed(23, 2000);

        }
    }

    @Override
    public void onDestroy() {
        L.d("EZSearchNew", "onDestroy");
        stopSendEc();
        bindModel.onDestroy();
        stopSearch();
        super.onDestroy();
    }

    /**
     * The ssid and password are copied now, so later builder changes to them are not seen. The
     * token, by contrast, is read from the builder on each startSearch.
     */
    public void applyBuilder(EZConfigBuilder builder) {
        this.builder = builder;
        passwd = builder.getPasswd();
        ssid = builder.getSsid();

    }

    public String getToken() {
        return token;
    }
}
