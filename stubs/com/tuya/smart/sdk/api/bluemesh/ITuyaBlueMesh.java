// Stand-in for the cloud SDK's ITuyaBlueMesh: one mesh network, its sub-devices and groups.
package com.tuya.smart.sdk.api.bluemesh;

import java.util.List;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

public interface ITuyaBlueMesh {
    void getSubDevList(IBlueMeshGetSubDevListCallback callback);
    void putSubDevList(List<BlueMeshSubDevBean> devBeanList);
    void getSubDev(String devId, IBlueMeshGetSubDevCallback callback);
    boolean isCloudOnline();
    void removeMesh(IResultCallback callback);
    void renameMesh(String meshName, IResultCallback callback);
    void addSubDev(String uuid, String nodeId, String productKey, String version, IAddSubDevCallback callback);
    void addSubDev(String uuid, String nodeId, String encryptedAuthKey, String productKey, String version, IAddSubDevCallback callback);
    void renameMeshSubDev(String devId, String name, IResultCallback callback);
    void publishDps(String nodeId, String dps, IControlCallback callback);
    void broadcastDps(String dps, IControlCallback callback);
    void multicastDps(String localId, String dps, IControlCallback callback);
    void publishDps(String nodeId, String pcc, String dps, IControlCallback callback);
    void broadcastDps(String pcc, String dps, IControlCallback callback);
    void multicastDps(String localId, String pcc, String dps, IControlCallback callback);
    void publishRawData(byte[] data, IControlCallback callback);
    void registerMeshDevListener(IMeshDevListener listener);
    void unRegisterMeshDevListener();
    BlueMeshSubDevBean getMeshSubDevBean(String devId);
    BlueMeshSubDevBean getMeshSubDevBeanByNodeId(String nodeId);
    List<BlueMeshSubDevBean> getMeshSubDevList();
    void removeMeshSubDev(String devId, IResultCallback callback);
    void getDataByDpIds(String nodeId, List<Integer> dpIds, IResultCallback callback);
    void getRoomAndGroupList(IGetMeshRoomAndGroupListCallback callback);
    void addRoom(String name, IAddRoomCallback callback);
    void addGroup(String name, String localId, IAddGroupCallback callback);
    void onDestroy();
}
