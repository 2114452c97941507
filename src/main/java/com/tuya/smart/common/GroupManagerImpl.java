/*
 * Serves the group API for one group id by passing rename, dismiss, dps publishing, membership and
 * device-list requests straight to a GroupDeviceApi built for that id. It also owns at most one
 * GroupStatusMonitor, which feeds a registered IGroupListener. onDestroy tears down both the
 * monitor and the API object.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.sdk.api.IGetDevicesInGroupCallback;
import com.tuya.smart.sdk.api.IGroupListener;
import com.tuya.smart.sdk.api.ITuyaGroup;

import java.util.List;

public class GroupManagerImpl implements ITuyaGroup {

    private final GroupDeviceApi groupApi;
    private final long groupId;
    /**
     * Null until a listener is registered, and null again after unregistering.
     */
    private GroupStatusMonitor groupStatusMonitor;

    public GroupManagerImpl(long groupId) {
        groupApi = new GroupDeviceApi(groupId);
        this.groupId = groupId;
    }

    @Override
    public void registerGroupListener(IGroupListener listener) {
        // Only the first listener takes effect. While a monitor exists, later calls are ignored,
        // so switching listeners requires unRegisterGroupListener first.
        if(groupStatusMonitor == null) {
            groupStatusMonitor = new GroupStatusMonitor(groupId, listener);
        }
    }

    @Override
    public void unRegisterGroupListener() {
        // Unregisters the monitor from the event bus and drops it, so a later listener gets a
        // new one.
        if (groupStatusMonitor != null) {
            groupStatusMonitor.destroy();
            groupStatusMonitor = null;
        }
    }

    @Override
    public void updateGroupName(String groupName, IControlCallback iControlCallback) {
        groupApi.renameGroup(groupName, iControlCallback);
    }

    @Override
    public void dismissGroup( IControlCallback iControlCallback) {
        groupApi.dismissGroup(iControlCallback);
    }

    @Override
    public void publishDps(String dps, IControlCallback iControlCallback) {
        groupApi.publishDps(dps, iControlCallback);
    }

    @Override
    public void updateGroupRelations(List<String> devIds, IControlCallback iControlCallback) {
        groupApi.updateGroupRelations(devIds, iControlCallback);
    }

    @Override
    public void getGroupDevList(IGetDevicesInGroupCallback iGetDevicesInGroupCallback) {
        groupApi.getGroupDevList(iGetDevicesInGroupCallback);
    }

    @Override
    public void onDestroy() {
        // The status monitor is detached before the API object is released, so bus events stop
        // reaching the listener first.
        unRegisterGroupListener();
        groupApi.onDestroy();
    }


}
