package com.tuya.smart.android.device.business;

import com.tuya.smart.android.device.api.response.DevResp;
import com.tuya.smart.android.device.api.response.DpResp;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.ActiveTokenBean;
import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud SDK's gateway business: gateways and their devices and data points,
 * pairing tokens, and binding, renaming and removing gateways.
 */
public class GwBusiness extends Business {

    public void getGwDevByGwId(String gwId, ResultListener<ArrayList<GwDevResp>> listener) {
        ApiParams params = new ApiParams("gw.get", "1.0");
        params.putPostData("gwId", gwId);
        asyncArrayList(params, GwDevResp.class, listener);
    }

    public void getDev(String gwId, String devId, ResultListener<DevResp> listener) {
        ApiParams params = new ApiParams("gw.dev.get", "1.0");
        params.putPostData("gwId", gwId);
        params.putPostData("devId", devId);
        asyncRequest(params, DevResp.class, listener);
    }

    public void queryDp(String gwId, String devId, ResultListener<DpResp> listener) {
        ApiParams params = new ApiParams("gw.dp.get", "1.0");
        params.putPostData("gwId", gwId);
        params.putPostData("devId", devId);
        asyncRequest(params, DpResp.class, listener);
    }

    /** A pairing token; meshId may be null for a plain Wi-Fi gateway. */
    public void getActiveToken(String meshId, ResultListener<ActiveTokenBean> listener) {
        ApiParams params = new ApiParams("gw.token.create", "1.0");
        params.putPostData("meshId", meshId);
        asyncRequest(params, ActiveTokenBean.class, listener);
    }

    public void getGwListByToken(String token, ResultListener<ArrayList<GwDevResp>> listener) {
        ApiParams params = new ApiParams("gw.list.by.token", "1.0");
        params.putPostData("token", token);
        asyncArrayList(params, GwDevResp.class, listener);
    }

    public void bindGwIds(List<String> gwIds, String token, ResultListener<ArrayList<String>> listener) {
        ApiParams params = new ApiParams("gw.bind", "1.0");
        params.putPostData("gwIds", gwIds);
        params.putPostData("token", token);
        asyncArrayList(params, String.class, listener);
    }

    public void renameGw(String gwId, String name, ResultListener<Boolean> listener) {
        ApiParams params = new ApiParams("gw.rename", "1.0");
        params.putPostData("gwId", gwId);
        params.putPostData("name", name);
        asyncRequest(params, Boolean.class, listener);
    }

    public void removeGw(String gwId, ResultListener<Boolean> listener) {
        ApiParams params = new ApiParams("gw.remove", "1.0");
        params.putPostData("gwId", gwId);
        asyncRequest(params, Boolean.class, listener);
    }
}
