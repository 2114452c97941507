package com.tuya.smart.security.device.model;

import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.model.IModel;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddRoomCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGetMeshRoomAndGroupListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGroupDevCallback;

import java.util.List;

/**
 * Model contract for a Bluetooth mesh: sub-devices, groups and rooms, each reported through its
 * own callback rather than a return value.
 */
public interface IBlueMeshModel extends IModel {

    void getSubDevice(String meshId, String devId, IBlueMeshGetSubDevCallback callback);

    void updateGroupDevices(String meshId, String localId, List<Integer> nodeIds, IResultCallback callback);

    void removeDevice(String devId, IResultCallback callback);

    /**
     * Sends the given bytes as they are to the device; no encoding of the payload is done by this
     * contract.
     */
    void sendRawData(String meshId, byte[] data, IControlCallback callback);

    /**
     * Adds a sub-device by uuid and node id, with its product key and firmware version.
     */
    void addSubDevice(String meshId, String uuid, String nodeId, String productKey, String version, IAddSubDevCallback callback);

    /**
     * Variant that also sends the sub-device's auth key.
     */
    void addSubDeviceWithInfo(String meshId, String uuid, String nodeId, String authKey, String productKey, String version, IAddSubDevCallback callback);

    /**
     * type is the delivery mode, passed along with the pcc and dps of the group control command.
     */
    void controlGroup(String meshId, String localId, String pcc, String dps, int type, IControlCallback callback);

    void sendControlCommand(String meshId, String nodeId, String pcc, String dps, int type, IControlCallback callback);

    void getSubDevList(String meshId, IBlueMeshGetSubDevListCallback callback);

    /**
     * type and localId are passed to the mesh unchanged; the new group comes back through
     * callback.
     */
    void addGroup(String name, String localId, String meshId, int type, IAddGroupCallback callback);

    void renameGroup(String meshId, String localId, String name, IResultCallback callback);

    void addRoom(String name, String meshId, int type, IAddRoomCallback callback);

    void renameRoom(String meshId, String roomId, IResultCallback callback);

    void removeRoom(String meshId, String roomId, IResultCallback callback);

    /**
     * type selects what the listing returns, rooms or groups, within the mesh.
     */
    void getRoomAndGroupList(String meshId, int type, IGetMeshRoomAndGroupListCallback callback);

    void removeMesh(String meshId, IResultCallback callback);

    void renameMesh(String meshId, String name, IResultCallback callback);

    void renameSubDev(String meshId, String devId, String name, IResultCallback callback);

    void removeSubDev(String devId, String meshId, IResultCallback callback);

    void getDataByDpIds(String meshId, String nodeId, List<Integer> dpIds, IResultCallback callback);

    /**
     * Mesh groups by their cloud group id, for the group handle of TuyaBlueMesh.newMeshGroupInstance.
     */
    void getGroupDevList(long groupId, IGroupDevCallback callback);

    void addGroupDevice(long groupId, String devId, IResultCallback callback);

    void removeGroupDevice(long groupId, String devId, IResultCallback callback);

    void renameGroup(long groupId, String name, IResultCallback callback);

    void removeGroup(long groupId, IResultCallback callback);

}
