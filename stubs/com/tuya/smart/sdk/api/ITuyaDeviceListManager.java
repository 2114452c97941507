// Stand-in for the cloud SDK's ITuyaDeviceListManager: the Wi-Fi devices and groups of the account.
package com.tuya.smart.sdk.api;

import java.util.List;
import java.util.Map;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

public interface ITuyaDeviceListManager {
    List<DeviceBean> getDevList();
    DeviceBean getDev(String devId);
    Object getDp(String devId, String dpId);
    Map<String, Object> getDps(String devId);
    Map<String, SchemaBean> getSchema(String devId);
    void queryDevList();
    void queryDevList(IControlCallback callback);
    void queryDevList(IQueryDevListCallback callback);
    void queryDev(String devId);
    void queryDev(String devId, IControlCallback callback);
    List<GroupBean> getGroupList();
    GroupBean getGroupBean(long groupId);
    void discoveredLanDevice(ITuyaSearchDeviceListener listener);
    void unRegisterDiscoveredLanDeviceListener(ITuyaSearchDeviceListener listener);
    void registerTuyaListChangedListener(ITuyaListChangedListener listener);
    void unRegisterTuyaListChangedListener(ITuyaListChangedListener listener);
}
