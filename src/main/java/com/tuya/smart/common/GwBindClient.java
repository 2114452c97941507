/*
 * Runs each GwBusiness request with a Listener that carries a success and a failure message code,
 * and turns the outcome into a message for the given handler. On success the message holds a
 * Result wrapping the cloud data; on failure a Result with the error code and message. Results
 * thus reach the caller on the handler's thread. onDestroy cancels the requests still pending.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.ActiveTokenBean;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.device.model.IECBindModel;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;

/**
 * Cloud side of gateway pairing: a pairing token, the gateways that came online with a token, and
 * binding gateways to the account. Results go to the handler as messages: 4/5 token, 9/8 gateways
 * by token, 7/6 bound gateway ids (success/failure, obj = Result).
 */
public class GwBindClient implements IECBindModel {

    private final Handler mHandler;
    private final GwBusiness mBusiness = new GwBusiness();

    public GwBindClient(Context context, Handler handler) {
        mHandler = handler;
    }

    @Override
    public void getGwActiveToken() {
        // Token request: success is sent as what 4, failure as what 5.
        mBusiness.getActiveToken(null, new Listener<ActiveTokenBean>(4, 5));
    }

    @Override
    public void getGWListByToken(String token) {
        mBusiness.getGwListByToken(token, new Listener<ArrayList<GwDevResp>>(9, 8));
    }

    public void bindGWByGwIds(ArrayList<String> gwIds, String token) {
        // Binding answers with the list of bound gateway ids: 7 on success, 6 on failure.
        mBusiness.bindGwIds(gwIds, token, new Listener<ArrayList<String>>(7, 6));
    }

    @Override
    public void onDestroy() {
        mBusiness.cancelAll();
    }

    private class Listener<T> implements Business.ResultListener<T> {
        private final int successWhat;
        private final int failureWhat;

        Listener(int successWhat, int failureWhat) {
            this.successWhat = successWhat;
            this.failureWhat = failureWhat;
        }

        @Override
        public void onFailure(BusinessResponse bizResponse, T bizResult, String apiName) {
            send(failureWhat, new Result<T>(bizResponse.getErrorCode(), bizResponse.getErrorMsg()));
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, T bizResult, String apiName) {
            send(successWhat, new Result<T>(bizResult));
        }

        /**
         * With a null handler the result is dropped; otherwise Message.obtain sets the handler as
         * target, what as the code and the Result as obj.
         */
        private void send(int what, Result<T> result) {
            if (mHandler != null) {
                mHandler.sendMessage(Message.obtain(mHandler, what, result));
            }
        }
    }
}
