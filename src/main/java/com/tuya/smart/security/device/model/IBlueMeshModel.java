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

    void getSubDevice(String deviceId, String nodeId, IBlueMeshGetSubDevCallback callback);

    void updateGroupDevices(String deviceId, String groupNo, List<Integer> devIds, IResultCallback callback);

    void removeDevice(String deviceId, IResultCallback callback);

    /**
     * Sends the given bytes as they are to the device; no encoding of the payload is done by this
     * contract.
     */
    void sendRawData(String deviceId, byte[] data, IControlCallback callback);

    /**
     * Adds a sub-device by uuid and pmc and places it in the room given by roomId.
     */
    void addSubDevice(String deviceId, String uuid, String pmc, String firmwareVersion, String roomId, IAddSubDevCallback callback);

    /**
     * Variant that registers a display name and icon URL with the sub-device instead of a room.
     */
    void addSubDeviceWithInfo(String deviceId, String uuid, String pmc, String name, String iconUrl, String firmwareVersion, IAddSubDevCallback callback);

    /**
     * index is passed along with the type and value pair for the group control command.
     */
    void controlGroup(String meshId, String groupId, String type, String value, int index, IControlCallback callback);

    void sendControlCommand(String vendorId, String groupId, String typeStr, String valueStr, int index, IControlCallback callback);

    void getSubDevList(String gwDeviceId, IBlueMeshGetSubDevListCallback blueMeshGetSubDevListCallback);

    /**
     * groupType and deviceGroup are passed to the mesh unchanged; the new group comes back through
     * addGroupCallback.
     */
    void addGroup(String meshId, String groupName, String deviceGroup, int groupType, IAddGroupCallback addGroupCallback);

    void renameGroup(String deviceId, String nodeId, String name, IResultCallback callback);

    void addRoom(String meshId, String roomName, int roomType, IAddRoomCallback roomCallback);

    void renameRoom(String gwId, String roomCode, IResultCallback callback);

    void removeRoom(String meshId, String roomCode, IResultCallback callback);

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
