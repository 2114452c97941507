// Stand-in for the cloud SDK's StorageSign: a signed storage upload target.
package com.tuya.smart.android.user.bean;

import java.util.Map;

public class StorageSign {
    private String uri;
    private Map<String, Object> headers;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers;
    }
}
