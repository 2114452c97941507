// Stand-in for the cloud SDK's PublishQueryBean2_1: a v2.1 query frame.
package com.tuya.smart.android.device.bean;

import java.util.Map;

public class PublishQueryBean2_1 {
    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
