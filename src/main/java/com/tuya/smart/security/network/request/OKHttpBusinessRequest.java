/*
 * Builds an OkHttp POST request from ApiParams: the URL comes from getRequestUrl, every common
 * header is added, and the form body is built from the getRequestBody entries. The tag is attached
 * only when it is not empty.
 */
package com.tuya.smart.security.network.request;

import android.text.TextUtils;

import com.tuya.smart.android.network.ApiParams;
import okhttp3.FormBody;
import okhttp3.Request;

import java.util.Map;

public class OKHttpBusinessRequest {
    public static Request buildRequest(ApiParams apiParams, Map<String,String> commonHeaders,String tag) {
       Request.Builder builder = new Request.Builder();
        if(!TextUtils.isEmpty(tag)) {
            builder.tag(tag);
        }
        // addHeader keeps existing values, so a repeated name gets a second header instead of
        // replacing the first; commonHeaders must not be null.
        for (Map.Entry<String,String> entry : commonHeaders.entrySet()) {
            builder.addHeader(entry.getKey(),entry.getValue());
        }
        builder.url(apiParams.getRequestUrl());
        builder.post(buildRequestBody(apiParams));
        return builder.build();
    }
    private static FormBody buildRequestBody(ApiParams params) {
        Map<String, String> bodyParams = params.getRequestBody();
        FormBody.Builder builder=new FormBody.Builder();
        // Entries are form-encoded in the map's iteration order.
        for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
            builder.add(entry.getKey(),entry.getValue());
        }
        return builder.build();
    }
    public interface ApiRequest{}

}
