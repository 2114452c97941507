/*
 * Builds the envelope from a JSON body with fastjson, re-serializing any non-string result to JSON
 * text; error() leaves success false, result null and t zero.
 */
package com.tuya.smart.android.network.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the cloud SDK's response envelope: success, errorCode, errorMsg, result (kept as
 * raw JSON text, or the plain text of a string result) and t (server time, seconds).
 */
public class BusinessResponse {

    private boolean success;
    private String errorCode;
    private String errorMsg;
    private String result;
    private long t;
    private String apiName;

    public static BusinessResponse parse(String apiName, String body) {
        BusinessResponse response = new BusinessResponse();
        response.apiName = apiName;
        JSONObject object = JSON.parseObject(body);
        response.success = object.getBooleanValue("success");
        response.errorCode = object.getString("errorCode");
        response.errorMsg = object.getString("errorMsg");
        Object result = object.get("result");
        if (result != null) {
            response.result = result instanceof String ? (String) result : JSON.toJSONString(result);
        }
        response.t = object.getLongValue("t");
        return response;
    }

    public static BusinessResponse error(String apiName, String errorCode, String errorMsg) {
        BusinessResponse response = new BusinessResponse();
        response.apiName = apiName;
        response.errorCode = errorCode;
        response.errorMsg = errorMsg;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getResult() {
        return result;
    }

    public long getT() {
        return t;
    }

    public String getApiName() {
        return apiName;
    }
}
