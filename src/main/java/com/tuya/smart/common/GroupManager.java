/*
 * Lazily created singleton that implements the SDK group API on top of GroupBusiness network
 * calls. createNewGroup asks the server to add a group. On success it builds a local GroupBean
 * around the returned id, registers it in TuyaSmartDevice, and then reports the id.
 * getGroupDevList fetches the devices for a product id and converts each response item. Callbacks
 * may be null; the result is then not delivered, but a new group is still registered locally.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.GroupDeviceRespBean;
import com.tuya.smart.android.device.business.GroupBusiness;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.network.util.TimeStampManager;
import com.tuya.smart.sdk.api.ICreateGroupCallback;
import com.tuya.smart.sdk.api.IGetDevsFromGroupByPidCallback;
import com.tuya.smart.sdk.api.ITuyaGroupManager;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.GroupDeviceBean;

import java.util.ArrayList;
import java.util.List;

public class GroupManager implements ITuyaGroupManager {

    /**
     * volatile is required for the double-checked locking below, so that no thread sees a
     * reference to a partly built instance.
     */
    private static volatile GroupManager instance;

    /**
     * A single GroupBusiness instance is shared by every call on this singleton.
     */
    private GroupBusiness groupBusiness = new GroupBusiness();

    public static GroupManager getInstance() {
        // The first check skips locking once the instance exists, and the second check inside the
        // lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (GroupManager.class) {
                if (instance == null) {
                    instance = new GroupManager();
                }
            }
        }
        return instance;
    }

    private GroupManager() {
    }

    @Override
    public void createNewGroup(String productId, String name, List<String> devIdList, ICreateGroupCallback callback) {
        groupBusiness.addGroup(productId, name, devIdList, new Business.ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Long bizResult, String apiName) {
                if (callback != null) {
                    // The server's error code and message are passed through unchanged.
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Long bizResult, String apiName) {
                GroupBean groupBean = new GroupBean();
                // The creation time comes from TimeStampManager when the server confirms success,
                // not from the response.
                groupBean.setTime(TimeStampManager.instance().getCurrentTimeStamp());
                // Groups created here are always marked as not shared.
                groupBean.setIsShare(false);
                groupBean.setProductId(productId);
                // bizResult is the group id returned by the server; it is also what the callback
                // receives.
                groupBean.setId(bizResult);
                groupBean.setDevIds(devIdList);
                groupBean.setName(name);
                // The icon is taken from the first listed device; with an empty or null list, or
                // an unknown first device, no icon is set.
                if (devIdList != null && !devIdList.isEmpty()) {
                    DeviceBean deviceBean = TuyaSmartDevice.getInstance().getDev(devIdList.get(0));
                    if (deviceBean != null) {
                        groupBean.setIconUrl(deviceBean.getIconUrl());
                    }
                }
                // The group is cached before the callback runs, so code in onSuccess can already
                // look it up.
                TuyaSmartDevice.getInstance().addGroup(groupBean);
                if (callback != null) {
                    callback.onSuccess(bizResult);
                }
            }
        });
    }

    @Override
    public void getGroupDevList(String productId, IGetDevsFromGroupByPidCallback callback) {
        groupBusiness.queryDevicesByProductId(productId, new Business.ResultListener<ArrayList<GroupDeviceRespBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<GroupDeviceRespBean> bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<GroupDeviceRespBean> bizResult, String apiName) {
                // With a null callback the response is not converted at all.
                if (callback != null) {
                    List<GroupDeviceBean> deviceBeanList = new ArrayList<>();
                    for (GroupDeviceRespBean deviceRespBean : bizResult) {
                        GroupDeviceBean deviceBean = GroupDeviceConverter.convert(deviceRespBean);
                        // Items the converter returns null for are skipped, so the list can be
                        // shorter than the server response.
                        if (deviceBean != null) {
                            deviceBeanList.add(deviceBean);
                        }
                    }
                    callback.onSuccess(deviceBeanList);
                }
            }
        });
    }
}
