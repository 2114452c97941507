// Stand-in for the cloud SDK's TaskListBean: an operation of a device in scenes.
package com.tuya.smart.sdk.bean.scene.dev;

public class TaskListBean {
    private long dpId;
    private String name;

    public long getDpId() {
        return dpId;
    }

    public void setDpId(long dpId) {
        this.dpId = dpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
