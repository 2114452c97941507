// Stand-in for the cloud SDK's TuyaListBean: the device and group lists together.
package com.tuya.smart.sdk.bean;

import java.util.List;

public class TuyaListBean {
    private List<DeviceBean> deviceBeen;
    private List<GroupBean> groupBeen;

    public List<DeviceBean> getDeviceBeen() {
        return deviceBeen;
    }

    public void setDeviceBeen(List<DeviceBean> deviceBeen) {
        this.deviceBeen = deviceBeen;
    }

    public List<GroupBean> getGroupBeen() {
        return groupBeen;
    }

    public void setGroupBeen(List<GroupBean> groupBeen) {
        this.groupBeen = groupBeen;
    }
}
