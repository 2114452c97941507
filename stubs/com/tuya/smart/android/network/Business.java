package com.tuya.smart.android.network;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.network.util.TimeStampManager;
import com.tuya.smart.common.BusinessResponseParser;
import com.tuya.smart.security.network.request.OKHttpBusinessRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the cloud SDK's business base class: sends an ApiParams through
 * OKHttpBusinessRequest (signed by ApiSignManager) to the cloud address of TuyaSmartNetWork, reads
 * the envelope into a BusinessResponse, parses the result with BusinessResponseParser and answers
 * the ResultListener on the main thread.
 */
public class Business {

    public interface ResultListener<T> {
        void onFailure(BusinessResponse bizResponse, T bizResult, String apiName);

        void onSuccess(BusinessResponse bizResponse, T bizResult, String apiName);
    }

    protected interface Parser<T> {
        T parse(BusinessResponse response);
    }

    private final List<Call> mCalls = new CopyOnWriteArrayList<>();

    public <T> void asyncRequest(ApiParams params, Class<T> clazz, ResultListener<T> listener) {
        asyncRequest(params, clazz, null, listener);
    }

    /** key: take result.<key> instead of the whole result. */
    public <T> void asyncRequest(ApiParams params, final Class<T> clazz, final String key, ResultListener<T> listener) {
        request(params, new Parser<T>() {
            @Override
            public T parse(BusinessResponse response) {
                return BusinessResponseParser.parseResultByKey(response, clazz, key);
            }
        }, listener);
    }

    public <T> void asyncArrayList(ApiParams params, final Class<T> clazz, ResultListener<ArrayList<T>> listener) {
        request(params, new Parser<ArrayList<T>>() {
            @Override
            public ArrayList<T> parse(BusinessResponse response) {
                return BusinessResponseParser.parseList(response, clazz, null);
            }
        }, listener);
    }

    protected <T> void request(ApiParams params, final Parser<T> parser, final ResultListener<T> listener) {
        final String apiName = params.getApiName();
        Request request = OKHttpBusinessRequest.buildRequest(params, new HashMap<String, String>(), apiName);
        Call call = TuyaSmartNetWork.getOkHttpClient().newCall(request);
        mCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mCalls.remove(call);
                if (!call.isCanceled()) {
                    L.e("Business", apiName + " failed: " + e);
                    deliver(call, BusinessResponse.error(apiName, "NETWORK_ERROR", String.valueOf(e.getMessage())), parser, listener);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mCalls.remove(call);
                String body = response.body() == null ? "" : response.body().string();
                BusinessResponse bizResponse;
                try {
                    bizResponse = BusinessResponse.parse(apiName, body);
                    TimeStampManager.instance().setServerTime(bizResponse.getT());
                } catch (RuntimeException e) {
                    bizResponse = BusinessResponse.error(apiName, "HTTP_" + response.code(), body);
                }
                deliver(call, bizResponse, parser, listener);
            }
        });
    }

    private <T> void deliver(final Call call, final BusinessResponse response, final Parser<T> parser, final ResultListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled() || listener == null) {
                    return;
                }
                T result = response.isSuccess() ? parser.parse(response) : null;
                if (response.isSuccess()) {
                    listener.onSuccess(response, result, response.getApiName());
                } else {
                    listener.onFailure(response, null, response.getApiName());
                }
            }
        });
    }

    public void cancelAll() {
        for (Call call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
    }

    public void onDestroy() {
        cancelAll();
    }
}
