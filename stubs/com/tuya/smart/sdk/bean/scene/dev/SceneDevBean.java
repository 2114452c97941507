// Stand-in for the cloud SDK's SceneDevBean: a device usable in scenes.
package com.tuya.smart.sdk.bean.scene.dev;

public class SceneDevBean {
    private String devId;
    private String name;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
