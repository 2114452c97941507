// Stand-in for the cloud SDK's mesh group handle (what TuyaBlueMesh.newMeshGroupInstance returns).
package com.tuya.smart.security.device.mesh;

import com.tuya.smart.common.BlueMeshModel;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IGroupDevCallback;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshGroup;
import com.tuya.smart.security.device.model.IBlueMeshModel;

/**
 * One cloud mesh group, by its group id; each call goes to the mesh model.
 */
public class BlueMeshGroup implements ITuyaBlueMeshGroup {

    private final long groupId;
    private final IBlueMeshModel model;

    public BlueMeshGroup(long groupId) {
        this.groupId = groupId;
        model = new BlueMeshModel(TuyaSdk.getApplication(), null);
    }

    @Override
    public void addDevice(String devId, IResultCallback callback) {
        model.addGroupDevice(groupId, devId, callback);
    }

    @Override
    public void removeDevice(String devId, IResultCallback callback) {
        model.removeGroupDevice(groupId, devId, callback);
    }

    @Override
    public void renameGroup(String name, IResultCallback callback) {
        model.renameGroup(groupId, name, callback);
    }

    @Override
    public void dismissGroup(IResultCallback callback) {
        model.removeGroup(groupId, callback);
    }

    @Override
    public void getGroupDevList(IGroupDevCallback callback) {
        model.getGroupDevList(groupId, callback);
    }
}
