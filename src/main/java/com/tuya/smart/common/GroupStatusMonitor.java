/*
 * Presents a group of devices to an IGroupListener as if it were one device. It keeps one online
 * member as the representative in currentDevId and forwards only that member's status, data-point,
 * gateway and relation events. When the representative disappears or group membership changes, it
 * picks another online member or reports the group offline. Network and MQTT events are merged
 * into one reachability flag, as for a single device. The instance stays on the event bus until
 * destroy is called.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.base.event.MqttStatusEvent;
import com.tuya.smart.android.base.event.MqttStatusEventModel;
import com.tuya.smart.android.base.event.NetWorkStatusEvent;
import com.tuya.smart.android.base.event.NetWorkStatusEventModel;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.event.DevUpdateEvent;
import com.tuya.smart.android.device.event.DevUpdateEventModel;
import com.tuya.smart.android.device.event.DpUpdateEvent;
import com.tuya.smart.android.device.event.DpUpdateEventModel;
import com.tuya.smart.android.device.event.GroupDevicesUpdateModel;
import com.tuya.smart.android.device.event.GwRelationEvent;
import com.tuya.smart.android.device.event.GwRelationUpdateEventModel;
import com.tuya.smart.android.device.event.GwUpdateEvent;
import com.tuya.smart.android.device.event.GwUpdateEventModel;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IGroupListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.Iterator;
import java.util.List;

public class GroupStatusMonitor implements MqttStatusEvent, NetWorkStatusEvent, DevUpdateEvent, DpUpdateEvent,
        GwRelationEvent, GwUpdateEvent {
    private final IGroupListener groupListener;
    private final long groupId;
    /**
     * Id of the representative member: null before the first pick, and an empty string after the
     * group is cleared.
     */
    private String currentDevId;

    public GroupStatusMonitor(long groupId, IGroupListener groupListener) {
        // Rejected early because every handler calls the listener without a null check.
        if (groupListener == null) {
            throw new IllegalArgumentException();
        }

        this.groupId = groupId;
        this.groupListener = groupListener;
        TuyaSmartSdk.getEventBus().register(this);
        // The network check runs before a representative is chosen, so its gateway lookup uses the
        // initial null id. updateOnlineDevice then reports online or offline and, when it picks a
        // member, pushes that member's dps.
        checkNetworkStatus();
        updateOnlineDevice();
    }

    private void checkNetworkStatus() {
        notifyNetworkStatus(NetworkUtil.isNetworkAvailable(TuyaSmartSdk.getContext()), TuyaSmartDevice.getInstance().isMqttConnect());
    }

    @Override
    public void onEventMainThread(DevUpdateEventModel event) {
        if (TextUtils.equals(currentDevId, event.getDevId())) {
            GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(event.getGwId());
            DevWrapperBean dev = TuyaSmartDevice.getInstance().getDev(event.getGwId(), event.getDevId());
            // If the representative or its gateway is no longer cached, another online member is
            // chosen instead of reporting a removal.
            if (dev == null || gw == null) {
                updateOnlineDevice();
            } else {
                groupListener.onStatusChanged(gw.isOnline());
            }
        }
    }

    @Override
    public void onEventMainThread(DpUpdateEventModel event) {
        if (TextUtils.equals(currentDevId, event.getDevId()) && !TextUtils.isEmpty(event.getDp())) {
            groupListener.onDpUpdate(event.getDp());
        }
    }

    @Override
    public void onEventMainThread(GwRelationUpdateEventModel event) {
        // The representative id is also used as a gateway id. A missing gateway leads to a new
        // pick, and updateOnlineDevice calls back into this method with a synthesised success
        // event. On that re-entry, findOnlineDevice returns the same still-online id, so no
        // further event is created.
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(currentDevId);
        if (gw == null) {
            updateOnlineDevice();
        } else {
            if (event.isSuccess()) {
                DevWrapperBean devWrapperBean = TuyaSmartDevice.getInstance().getDev(currentDevId, currentDevId);
                if (devWrapperBean != null) {
                    // The JSON round trip yields a separate bean, so the online flag change below
                    // does not touch the cached bean.
                    DevWrapperBean wrapperBean = JSON.parseObject(JSON.toJSONString(devWrapperBean), DevWrapperBean.class);
                    boolean gwOnline = gw.isOnline();
                    wrapperBean.getDevBean().setIsOnline(wrapperBean.getDevBean().getIsOnline() && gwOnline);
                    groupListener.onDpUpdate(JSON.toJSONString(wrapperBean.getDps()));
                }
            }
        }
    }

    @Override
    public void onEventMainThread(GwUpdateEventModel event) {
        // Only gateway updates whose gateway id equals the representative's id are passed on.
        if (TextUtils.equals(currentDevId, event.getGwId())) {
            GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(event.getGwId());
            if (gw == null) {
                updateOnlineDevice();
            } else {
                groupListener.onStatusChanged(gw.isOnline());
            }
        }
    }

    @Override
    public void onEvent(NetWorkStatusEventModel eventModel) {
        notifyNetworkStatus(eventModel.isAvailable(), TuyaSmartDevice.getInstance().isMqttConnect());
    }

    @Override
    public void onEvent(MqttStatusEventModel mqttStatusEventModel) {
        notifyNetworkStatus(NetworkUtil.isNetworkAvailable(TuyaSmartSdk.getContext()), mqttStatusEventModel.isAvailable());
    }

    /**
     * 对于群组，显示的状态是组内只要有个设备在线就是为在线状态。
     */
    private void updateOnlineDevice() {
        String devId = findOnlineDevice();
        if (!TextUtils.isEmpty(devId)) {
            // Picking the current representative again triggers nothing, so repeated calls do not
            // re-announce it. A new pick is announced online, and its dps are pushed through a
            // synthetic successful relation event.
            if (!TextUtils.equals(devId, currentDevId)) {
                currentDevId = devId;
                groupListener.onStatusChanged(true);

                GwRelationUpdateEventModel gwRelationUpdateEventModel = new GwRelationUpdateEventModel();
                gwRelationUpdateEventModel.setSuccess(true);
                onEventMainThread(gwRelationUpdateEventModel);
            }
        } else {
            // Reached whenever no member is online. It reports offline on every such call, even if
            // the group was already offline.
            clearOnlineDevice();
        }
    }

    /**
     * 查找组内在线的设备：如果当前设备仍在线则继续使用它，否则取最后一个在线的设备。
     * 如果是已经在线的设备的更新状态，设备上报DP，则不会变化之前在线设备的状态。
     */
    private String findOnlineDevice() {
        String findId = null;
        GroupBean groupBean = TuyaUser.getDeviceInstance().getGroupBean(groupId);
        if (groupBean != null) {
            List<String> devIds = groupBean.getDevIds();
            if (devIds != null) {
                String devId = null;
                Iterator<String> iterator = devIds.iterator();
                // Example: members [A, B, C] with B as current. If B is online, the loop returns B
                // as soon as it reaches it. Otherwise, with A and C online, it returns C, the last
                // online one. With none online or no group bean, it returns null.
                while (iterator.hasNext()) {
                    devId = iterator.next();
                    // Membership comes from the user's group bean, while online state comes from
                    // the device manager's cache.
                    DeviceBean deviceBean = TuyaSmartDevice.getInstance().getDev(devId);
                    if (deviceBean != null && deviceBean.getIsOnline()) {
                        if (!TextUtils.equals(currentDevId, devId)) {
                            findId = devId;
                        } else {
                            return devId;
                        }
                    }
                }
            }
        }
        return findId;
    }

    private void clearOnlineDevice() {
        currentDevId = "";
        groupListener.onStatusChanged(false);
    }

    /**
     * Group membership changed, so the representative is re-evaluated against the new member list.
     * This also covers the current one having left the group.
     */
    public void onEventMainThread(GroupDevicesUpdateModel event) {
        L.d("TuyaGroupMonitorManager", "GroupDevicesUpdateModel");
        updateOnlineDevice();
    }

    public void notifyNetworkStatus(boolean isNetOk, boolean isMqttOk) {
        // Reachable when the representative's gateway allows intranet control, or when both
        // network and MQTT are up.
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(currentDevId);
        if (gw != null && gw.isIntranetControl() ||
                (isMqttOk && isNetOk)) {
            groupListener.onNetworkStatusChanged(true);
        } else {
            groupListener.onNetworkStatusChanged(false);
        }
    }

    public void destroy() {
        // Called by GroupManagerImpl when the listener is unregistered. Without it the bus keeps
        // calling the listener.
        TuyaSmartSdk.getEventBus().unregister(this);
    }
}
