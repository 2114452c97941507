package com.tuya.smart.common;

import java.util.List;

/**
 * Data of a mesh online/offline report (MQTT protocol 25): the node ids that came online and
 * those that went offline.
 */
public class MeshOnlineStatusBean {
    /**
     * Both lists stay null until set, so readers must expect null as well as empty.
     */
    private List<String> onlineList;
    private List<String> offlineList;

    public List<String> getOnlineList() {
        return onlineList;
    }

    /**
     * Stores the caller's list itself, so later changes to it show here.
     */
    public void setOnlineList(List<String> onlineList) {
        this.onlineList = onlineList;
    }

    public List<String> getOfflineList() {
        return offlineList;
    }

    public void setOfflineList(List<String> offlineList) {
        this.offlineList = offlineList;
    }
}
