package com.tuya.smart.android.network;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.network.util.TimeStampManager;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.common.ApiSignManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud SDK's request parameters: api name and version, the api's own parameters
 * (sent as the JSON field postData), the session of the logged-in user, and the signed form body.
 */
public class ApiParams {

    private final String apiName;
    private final String apiVersion;
    private final Map<String, Object> postData = new HashMap<>();
    private boolean sessionRequire = true;

    public ApiParams(String apiName, String apiVersion) {
        this.apiName = apiName;
        this.apiVersion = apiVersion;
    }

    public ApiParams(String apiName) {
        this(apiName, "1.0");
    }

    public String getApiName() {
        return apiName;
    }

    public void putPostData(String key, Object value) {
        postData.put(key, value);
    }

    public void putPostData(Map<String, Object> values) {
        if (values != null) {
            postData.putAll(values);
        }
    }

    public void setSessionRequire(boolean sessionRequire) {
        this.sessionRequire = sessionRequire;
    }

    public boolean isSessionRequire() {
        return sessionRequire;
    }

    public String getRequestUrl() {
        return TuyaSmartNetWork.getApiUrl();
    }

    public String getSession() {
        User user = TuyaSmartUserManager.getInstance().getUser();
        return user == null ? null : user.getSid();
    }

    public String getEcode() {
        User user = TuyaSmartUserManager.getInstance().getUser();
        return user == null ? null : user.getEcode();
    }

    public Map<String, String> getRequestBody() {
        Map<String, String> body = new HashMap<>();
        body.put("a", apiName);
        body.put("v", apiVersion);
        body.put("time", String.valueOf(TimeStampManager.instance().getCurrentTimeStamp()));
        body.put("clientId", TuyaSmartNetWork.mAppKey);
        body.put("os", "Android");
        body.put("lang", Locale.getDefault().getLanguage());
        if (!postData.isEmpty()) {
            body.put("postData", JSON.toJSONString(postData));
        }
        String session = sessionRequire ? getSession() : null;
        if (session != null) {
            body.put("sid", session);
        }
        // the signer replaces postData by its digest in the map it is given, so it gets a copy
        body.put("sign", ApiSignManager.signRequest(new ConcurrentHashMap<>(body), this));
        return body;
    }
}
