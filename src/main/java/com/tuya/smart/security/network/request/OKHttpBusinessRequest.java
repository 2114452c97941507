package com.tuya.smart.security.network.request;

import android.text.TextUtils;

import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.common.tw;
import com.tuya.smart.common.uc;

import java.util.Map;

public class OKHttpBusinessRequest {
    /**
     * Headers are applied before the URL and body; a null commonHeaders map throws here.
     */
    public static uc buildRequest(ApiParams apiParams, Map<String,String> commonHeaders,String tag) {
       uc.a builder = new uc.a();
        // The tag is only attached when non-empty, so an empty tag leaves the request untagged.
        if(!TextUtils.isEmpty(tag)) {
            builder.a((Object) tag);
        }
        for (Map.Entry<String,String> entry : commonHeaders.entrySet()) {
            builder.b(entry.getKey(),entry.getValue());
        }
        builder.a(apiParams.getRequestUrl());
        builder.a(buildRequestBody(apiParams));
        return builder.a();
    }
    private static tw buildRequestBody(ApiParams params) {
        Map<String, String> bodyParams = params.getRequestBody();
        tw.a builder=new tw.a();
        // Every body parameter becomes one form field; an empty map yields an empty body.
        for (Map.Entry<String, String> files : bodyParams.entrySet()) {
            builder.a(files.getKey(),files.getValue());
        }
        tw body=builder.a();
        return body;
    }
    public interface ApiRequest{}

}
