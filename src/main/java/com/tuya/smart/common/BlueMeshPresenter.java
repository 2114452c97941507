/*
 * Operates on one mesh network, fixed by the id given at construction, and adds that id to every
 * call it forwards. Writes, cloud requests and control commands go to a mesh model created with
 * the presenter's handler. Sub-device reads come straight from the shared caches behind
 * MeshCacheManager. Device status events are routed through a status monitor bound to this mesh.
 * onDestroy unregisters the listener, destroys the monitor and then destroys the model.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.presenter.BasePresenter;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddRoomCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGetMeshRoomAndGroupListCallback;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;
import com.tuya.smart.sdk.bean.BlueMeshModuleMapBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.tuya.smart.sdk.bean.BlueMeshWifiStatusBean;
import com.tuya.smart.security.device.enums.BizParentTypeEnum;
import com.tuya.smart.security.device.model.IBlueMeshModel;

import java.util.List;

public class BlueMeshPresenter extends BasePresenter implements ITuyaBlueMesh {
    private final String meshId;
    private IBlueMeshModel model;
    /**
     * Holds at most one device listener at a time for this mesh.
     */
    private MeshStatusMonitor listenerHelper;

    public BlueMeshPresenter(String meshId) {
        this.meshId = meshId;
        model = new BlueMeshModel(TuyaSdk.getApplication(), mHandler);
        listenerHelper = new MeshStatusMonitor(this.meshId);
    }

    @Override
    public void getSubDevList(IBlueMeshGetSubDevListCallback callback) {
        model.getSubDevList(meshId, callback);
    }

    @Override
    public void putSubDevList(List<BlueMeshSubDevBean> devBeanList) {
        // Replaces the entire keyed sub-device cache, including entries of other meshes, and then
        // stores this list for this mesh.
        MeshCacheManager.getSubDevCache().putSubDevList(meshId, devBeanList);
    }

    @Override
    public void getSubDev(String devId, IBlueMeshGetSubDevCallback callback) {
        model.getSubDevice(meshId, devId, callback);
    }

    @Override
    public boolean isCloudOnline() {
        // Reads only from the cache, with no network request; a mesh with no cached list gives
        // false.
        List<BlueMeshSubDevBean> meshSubDevList = getMeshSubDevList();
        if(meshSubDevList != null){
            for (BlueMeshSubDevBean subDevBean : meshSubDevList) {
                BlueMeshModuleMapBean moduleMap = subDevBean.getModuleMap();
                if(moduleMap != null){
                    BlueMeshWifiStatusBean wifi = moduleMap.getWifi();
                    // Returns true at the first sub-device whose module map has a Wi-Fi module
                    // reporting online, provided the connection manager also reports a real
                    // connection; otherwise the loop ends and the result is false.
                    if(wifi != null && wifi.getIsOnline() && ConnectionManager.getInstance().isRealConnect()){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void removeMesh(IResultCallback callback) {
        model.removeMesh(meshId, callback);
    }

    @Override
    public void renameMesh(String meshName, IResultCallback callback) {
        model.renameMesh(meshId, meshName, callback);
    }

    @Override
    public void addSubDev(String uuid, String nodeId, String productKey, String version, IAddSubDevCallback callback) {
        model.addSubDevice(meshId, uuid, nodeId, productKey, version, callback);
    }

    @Override
    public void addSubDev(String uuid, String nodeId, String encryptedAuthKey, String productKey, String version, IAddSubDevCallback callback) {
        model.addSubDeviceWithInfo(meshId, uuid, nodeId, encryptedAuthKey, productKey, version, callback);
    }

    @Override
    public void renameMeshSubDev(String devId, String name, IResultCallback callback) {
        model.renameSubDev(meshId, devId, name, callback);
    }

    @Override
    public void publishDps(String nodeId, String dps, IControlCallback callback) {
        // Passes 0 as the last argument. broadcastDps passes 1 with a null node, and multicastDps
        // passes 2 through controlGroup; the pcc-taking overloads below use the same values.
        model.sendControlCommand(meshId, nodeId, "", dps, 0, callback);
    }

    @Override
    public void broadcastDps(String dps, IControlCallback callback) {
        model.sendControlCommand(meshId, null, "", dps, 1, callback);
    }

    @Override
    public void multicastDps(String localId, String dps, IControlCallback callback) {
        // Group commands go through controlGroup, with the group's local id in place of a node id.
        model.controlGroup(meshId, localId, "", dps, 2, callback);
    }

    @Override
    public void publishDps(String nodeId, String pcc, String dps, IControlCallback callback) {
        model.sendControlCommand(meshId, nodeId, pcc, dps, 0, callback);
    }

    @Override
    public void broadcastDps(String pcc, String dps, IControlCallback callback) {
        model.sendControlCommand(meshId, null, pcc, dps, 1, callback);
    }

    @Override
    public void multicastDps(String localId, String pcc, String dps, IControlCallback callback) {
        model.controlGroup(meshId, localId, pcc, dps, 2, callback);
    }

    @Override
    public void publishRawData(byte[] data, IControlCallback callback) {
        model.sendRawData(meshId, data, callback);
    }

    @Override
    public void registerMeshDevListener(IMeshDevListener listener) {
        // A null listener is ignored, and so is a second listener until unRegisterMeshDevListener
        // clears the first.
        if(null != listener && null == listenerHelper.getListener()){
            listenerHelper.registerListener(listener);
        }
    }

    @Override
    public void unRegisterMeshDevListener() {
        listenerHelper.unregisterListener();
    }

    @Override
    public BlueMeshSubDevBean getMeshSubDevBean(String devId) {
        // The lookup is not limited to this mesh, because the id-keyed cache holds sub-devices of
        // every mesh.
        return MeshCacheManager.getSubDevCache().getSubDev(devId);
    }

    @Override
    public BlueMeshSubDevBean getMeshSubDevBeanByNodeId(String nodeId) {
        // The lookup key is this mesh id concatenated with the node id, as SubDevCache stores it.
        return MeshCacheManager.getSubDevCache().getSubDevByNodeId(meshId, nodeId);
    }

    @Override
    public List<BlueMeshSubDevBean> getMeshSubDevList() {
        return MeshCacheManager.getSubDevListCache().getSubDevList(meshId);
    }

    @Override
    public void removeMeshSubDev(String devId, IResultCallback callback) {
        // The model takes devId before meshId here, unlike the other sub-device calls.
        model.removeSubDev(devId, meshId, callback);
    }

    @Override
    public void getDataByDpIds(String nodeId, List<Integer> dpIds, IResultCallback callback) {
        model.getDataByDpIds(meshId, nodeId, dpIds, callback);
    }

    @Override
    public void getRoomAndGroupList(IGetMeshRoomAndGroupListCallback callback) {
        // Room and group calls pass the mesh id together with the MESH parent type from
        // BizParentTypeEnum.
        model.getRoomAndGroupList(meshId, BizParentTypeEnum.MESH.getType(), callback);
    }

    @Override
    public void addRoom(String name, IAddRoomCallback callback) {
        model.addRoom(name, meshId, BizParentTypeEnum.MESH.getType(), callback);
    }

    @Override
    public void addGroup(String name, String localId, IAddGroupCallback callback) {
        model.addGroup(name, localId, meshId, BizParentTypeEnum.MESH.getType(), callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registered listener before destroying the monitor that holds it, then
        // destroys the model.
        unRegisterMeshDevListener();
        listenerHelper.destroy();
        model.onDestroy();
    }
}
