// Stand-in for the cloud SDK's RespMapper: turns cloud answers into the beans the SDK keeps.
package com.tuya.smart.android.device.utils;

import com.tuya.smart.android.device.api.response.DevResp;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GroupRespBean;
import com.tuya.smart.android.device.bean.GwBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class RespMapper {

    public static GwBean gw(GwDevResp resp) {
        GwBean gw = new GwBean();
        gw.setGwId(resp.getGwId());
        gw.setName(resp.getName());
        gw.setLocalKey(resp.getLocalKey());
        gw.setPv(resp.getPv());
        gw.setVerSw(resp.getVerSw());
        gw.setIsOnline(resp.getIsOnline());
        return gw;
    }

    public static DevWrapperBean devWrap(DevResp resp) {
        DeviceBean device = new DeviceBean();
        device.setDevId(resp.getDevId());
        device.setName(resp.getName());
        device.setIconUrl(resp.getIconUrl());
        DevWrapperBean wrapper = new DevWrapperBean();
        wrapper.setDevBean(device);
        wrapper.setDps(resp.getDps());
        return wrapper;
    }

    /**
     * The device of a gateway is the one filed under the gateway's id, else its first one; it is
     * online only while the gateway is.
     */
    public static DeviceBean deviceBeanWrap(GwWrapperBean gw) {
        if (gw.getDevMap() == null || gw.getDevMap().isEmpty()) {
            return null;
        }
        DevWrapperBean dev = gw.getGwBean() == null ? null : gw.getDevMap().get(gw.getGwBean().getGwId());
        if (dev == null) {
            dev = gw.getDevMap().values().iterator().next();
        }
        DeviceBean device = dev.getDevBean();
        device.setIsOnline(gw.isOnline());
        return device;
    }

    public static ArrayList<GroupBean> toGroupBeans(List<GroupRespBean> groups) {
        ArrayList<GroupBean> beans = new ArrayList<>();
        if (groups == null) {
            return beans;
        }
        for (GroupRespBean resp : groups) {
            GroupBean bean = new GroupBean();
            bean.setId(resp.getId());
            bean.setName(resp.getName());
            bean.setProductId(resp.getProductId());
            bean.setIconUrl(resp.getIconUrl());
            bean.setDevIds(resp.getDevIds());
            bean.setIsShare(resp.getIsShare());
            beans.add(bean);
        }
        return beans;
    }
}
