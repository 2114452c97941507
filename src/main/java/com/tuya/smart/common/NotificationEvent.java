package com.tuya.smart.common;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;

import java.util.List;

/**
 * A lamp's notification on the event bus: a query answer (colour, groups, firmware, device type)
 * carries the lamp's NotificationInfo, the online status carries one MeshStatus per lamp.
 */
public class NotificationEvent extends Event<String> {

    public static final String ONLINE_STATUS = "com.telink.bluetooth.light.EVENT_ONLINE_STATUS";
    public static final String GET_COLOR = "com.telink.bluetooth.light.EVENT_GET_COLOR";
    public static final String GET_GROUP = "com.telink.bluetooth.light.EVENT_GET_GROUP";
    public static final String GET_FIRMWARE = "com.telink.bluetooth.light.EVENT_GET_FIRMWARE";
    /**
     * This type lacks the EVENT_ prefix the others share, so match types by these constants, not
     * by pattern.
     */
    public static final String GET_DEVICE_TYPE = "com.telink.bluetooth.light.GET_DEVICE_TYPE";

    private final NotificationInfo info;
    private final List<MeshStatusBean.MeshStatus> statusList;

    /**
     * Both payloads are stored as passed. The constructor checks neither of them against the type.
     */
    public NotificationEvent(String type, NotificationInfo info, List<MeshStatusBean.MeshStatus> statusList) {
        super(type);
        this.info = info;
        this.statusList = statusList;
    }

    public NotificationInfo getNotificationInfo() {
        return info;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<MeshStatusBean.MeshStatus> getNotificationList() {
        return statusList;
    }
}
