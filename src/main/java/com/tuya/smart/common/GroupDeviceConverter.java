package com.tuya.smart.common;

import com.tuya.smart.android.device.bean.GroupDeviceRespBean;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupDeviceBean;

/**
 * Turns a device the cloud offers for a group into a GroupDeviceBean with the local device; null
 * when the device is not in the local device list.
 */
public class GroupDeviceConverter {

    public static GroupDeviceBean convert(GroupDeviceRespBean respBean) {
        // The device is looked up in the local list, so the bean holds the local DeviceBean rather
        // than cloud data.
        DeviceBean device = TuyaUser.getDeviceInstance().getDev(respBean.getDevId());
        if (device == null) {
            return null;
        }
        GroupDeviceBean bean = new GroupDeviceBean();
        bean.setDeviceBean(device);
        // The checked state comes from the cloud entry.
        bean.setChecked(respBean.getChecked());
        return bean;
    }
}
