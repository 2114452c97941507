/*
 * Watches event-bus traffic for a single device id and turns it into IDevListener callbacks. The
 * constructor registers with the bus and pushes an initial network state. Device, data-point,
 * gateway and relation events are filtered by the id and checked against the device manager's
 * cached gateway and device beans. Network and MQTT events are combined into one reachability
 * flag. The bus holds the instance until destroy is called, so each constructed monitor needs a
 * matching destroy.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.base.event.MqttStatusEvent;
import com.tuya.smart.android.base.event.MqttStatusEventModel;
import com.tuya.smart.android.base.event.NetWorkStatusEvent;
import com.tuya.smart.android.base.event.NetWorkStatusEventModel;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.event.DevInfoUpdateEvent;
import com.tuya.smart.android.device.event.DevInfoUpdateEventModel;
import com.tuya.smart.android.device.event.DevUpdateEvent;
import com.tuya.smart.android.device.event.DevUpdateEventModel;
import com.tuya.smart.android.device.event.DpUpdateEvent;
import com.tuya.smart.android.device.event.DpUpdateEventModel;
import com.tuya.smart.android.device.event.GwRelationEvent;
import com.tuya.smart.android.device.event.GwRelationUpdateEventModel;
import com.tuya.smart.android.device.event.GwUpdateEvent;
import com.tuya.smart.android.device.event.GwUpdateEventModel;
import com.tuya.smart.sdk.api.IDevListener;

public class DeviceStatusMonitor implements MqttStatusEvent, NetWorkStatusEvent, DevInfoUpdateEvent, DevUpdateEvent, DpUpdateEvent, GwRelationEvent, GwUpdateEvent {
    private final IDevListener devListener;
    private final String devId;

    public DeviceStatusMonitor(String devId, IDevListener devListener) {
        // A null listener is rejected up front because every handler calls it without a null
        // check.
        if (devListener == null) {
            throw new IllegalArgumentException();
        }

        this.devId = devId;
        this.devListener = devListener;
        // Registering before the first status push means the listener gets the current network
        // state now and any later change from the bus.
        TuyaSmartSdk.getEventBus().register(this);
        notifyNetworkStatus(NetworkUtil.isNetworkAvailable(TuyaSmartSdk.getContext()), TuyaSmartDevice.getInstance().isMqttConnect());
    }

    @Override
    public void onEventMainThread(DevInfoUpdateEventModel eventModel) {
        // There is no id filter here, so any device-info update event on the bus is reported as an
        // update of this monitor's device.
        devListener.onDevInfoUpdate(devId);
    }

    @Override
    public void onEventMainThread(DevUpdateEventModel event) {
        // Events for other devices are ignored. A device or gateway that is no longer cached is
        // reported as removed; otherwise the gateway's online flag is reported as the device's
        // status.
        if (TextUtils.equals(devId, event.getDevId())) {
            GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(event.getGwId());
            DevWrapperBean dev = TuyaSmartDevice.getInstance().getDev(event.getGwId(), event.getDevId());
            if (dev == null || gw == null) {
                devListener.onRemoved(devId);
            } else {
                devListener.onStatusChanged(devId, gw.isOnline());
            }
        }
    }

    @Override
    public void onEventMainThread(DpUpdateEventModel event) {
        // Null or empty dp payloads are dropped, so the listener only sees a non-empty string.
        if (TextUtils.equals(devId, event.getDevId()) && !TextUtils.isEmpty(event.getDp())) {
            devListener.onDpUpdate(devId, event.getDp());
        }
    }

    @Override
    public void onEventMainThread(GwRelationUpdateEventModel event) {
        // The device id is used as the gateway id here and in getDev(devId, devId), so this path
        // finds the device only when it is its own gateway. With no such gateway the device is
        // reported removed.
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(devId);
        if (gw == null) {
            devListener.onRemoved(devId);
        } else {
            if (event.isSuccess()) {
                DevWrapperBean devWrapperBean = TuyaSmartDevice.getInstance().getDev(devId, devId);
                if (devWrapperBean != null) {
                    // The fastjson round trip builds a separate bean, so the online flag set below
                    // leaves the cached bean untouched. The flag stays true only if both device
                    // and gateway are online; for example, device online and gateway offline gives
                    // false.
                    DevWrapperBean wrapperBean = JSON.parseObject(JSON.toJSONString(devWrapperBean), DevWrapperBean.class);
                    boolean gwOnline = gw.isOnline();
                    wrapperBean.getDevBean().setIsOnline(wrapperBean.getDevBean().getIsOnline() && gwOnline);
                    devListener.onDpUpdate(devId, JSON.toJSONString(wrapperBean.getDps()));
                }
            }
        }
    }

    @Override
    public void onEventMainThread(GwUpdateEventModel event) {
        // The monitor's id is compared with the event's gateway id, so only gateway updates whose
        // id equals the device id get through.
        if (TextUtils.equals(devId, event.getGwId())) {
            GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(event.getGwId());
            if (gw == null) {
                devListener.onRemoved(devId);
            } else {
                devListener.onStatusChanged(devId, gw.isOnline());
            }
        }
    }

    @Override
    public void onEvent(NetWorkStatusEventModel eventModel) {
        // Each event source supplies its own fresh flag, and the other flag is read from current
        // state.
        notifyNetworkStatus(eventModel.isAvailable(), TuyaSmartDevice.getInstance().isMqttConnect());
    }

    @Override
    public void onEvent(MqttStatusEventModel mqttStatusEventModel) {
        notifyNetworkStatus(NetworkUtil.isNetworkAvailable(TuyaSmartSdk.getContext()), mqttStatusEventModel.isAvailable());
    }

    public void notifyNetworkStatus(boolean isNetOk, boolean isMqttOk) {
        // Reports reachable when the cached gateway allows intranet control, whatever the network
        // and MQTT state; otherwise both must be up. For example, network up, MQTT down and no
        // intranet gateway gives false.
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(devId);
        if (gw != null && gw.isIntranetControl() ||
                (isMqttOk && isNetOk)) {
            devListener.onNetworkStatusChanged(devId, true);
        } else {
            devListener.onNetworkStatusChanged(devId, false);
        }
    }

    public void destroy() {
        // Without this call the bus keeps delivering events to the listener.
        TuyaSmartSdk.getEventBus().unregister(this);
    }
}
