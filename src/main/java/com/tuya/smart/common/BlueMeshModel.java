/*
 * Maps each cloud mesh operation onto one asynchronous request through a shared Business instance.
 * params builds the request with the API name, version 1.0 and, when given, the mesh id; each
 * operation then adds its own post fields. On failure, listeners pass the reply's error code and
 * message to the caller. ResultAdapter and ControlAdapter turn Boolean replies into no-argument
 * success callbacks. SubDevAdapter stores any returned sub-device in the sub-device cache before
 * passing it on. Mesh create and remove, sub-device list, rename and remove also update
 * MeshCacheManager's caches before the caller hears of success.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddRoomCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGetMeshRoomAndGroupListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGroupDevCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.sdk.bean.BlueMeshGroupBean;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.tuya.smart.security.device.model.IBlueMeshModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud side of a Bluetooth mesh: meshes, sub-devices, groups and rooms, and commands relayed to
 * the mesh gateway. Results go to the callbacks on the main thread; mesh and sub-device results
 * also update the shared caches.
 */
public class BlueMeshModel implements IBlueMeshModel {

    /**
     * Every request of this model goes through this one instance, which onDestroy asks to
     * cancelAll.
     */
    private final Business mBusiness = new Business();

    public BlueMeshModel(Context context, Handler handler) {
    }

    /**
     * A null meshId leaves the meshId field out; this is how the calls keyed only by groupId or
     * devId build their requests.
     */
    private static ApiParams params(String apiName, String meshId) {
        ApiParams params = new ApiParams(apiName, "1.0");
        if (meshId != null) {
            params.putPostData("meshId", meshId);
        }
        return params;
    }

    /**
     * Posts only the name. On success the new mesh is added to the mesh cache before the callback
     * runs, so callback code already finds it there.
     */
    public void createMesh(String meshName, final IBlueMeshCreateCallback callback) {
        ApiParams params = params("mesh.create", null);
        params.putPostData("name", meshName);
        mBusiness.asyncRequest(params, BlueMeshBean.class, new Business.ResultListener<BlueMeshBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, BlueMeshBean bizResult, String apiName) {
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, BlueMeshBean bizResult, String apiName) {
                MeshCacheManager.getMeshCache().addMesh(bizResult);
                callback.onSuccess(bizResult);
            }
        });
    }

    @Override
    public void removeMesh(final String meshId, final IResultCallback callback) {
        mBusiness.asyncRequest(params("mesh.remove", meshId), Boolean.class, new ResultAdapter(callback) {
            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                MeshCacheManager.getMeshCache().removeMesh(meshId);
                super.onSuccess(bizResponse, bizResult, apiName);
            }
        });
    }

    @Override
    public void renameMesh(String meshId, String name, IResultCallback callback) {
        ApiParams params = params("mesh.rename", meshId);
        params.putPostData("name", name);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void getSubDevList(final String meshId, final IBlueMeshGetSubDevListCallback callback) {
        mBusiness.asyncArrayList(params("mesh.subdev.list", meshId), BlueMeshSubDevBean.class, new Business.ResultListener<ArrayList<BlueMeshSubDevBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<BlueMeshSubDevBean> bizResult, String apiName) {
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<BlueMeshSubDevBean> bizResult, String apiName) {
                MeshCacheManager.getSubDevCache().putSubDevList(meshId, bizResult);
                callback.onSuccess(bizResult);
            }
        });
    }

    @Override
    public void getSubDevice(final String meshId, String devId, final IBlueMeshGetSubDevCallback callback) {
        ApiParams params = params("mesh.subdev.get", meshId);
        params.putPostData("devId", devId);
        mBusiness.asyncRequest(params, BlueMeshSubDevBean.class, new SubDevAdapter(meshId) {
            @Override
            void onError(String code, String error) {
                callback.onError(code, error);
            }

            @Override
            void onSubDev(BlueMeshSubDevBean subDev) {
                callback.onSuccess(subDev);
            }
        });
    }

    @Override
    public void addSubDevice(String meshId, String uuid, String nodeId, String productKey, String version, IAddSubDevCallback callback) {
        addSubDeviceWithInfo(meshId, uuid, nodeId, null, productKey, version, callback);
    }

    @Override
    public void addSubDeviceWithInfo(String meshId, String uuid, String nodeId, String authKey, String productKey, String version, final IAddSubDevCallback callback) {
        ApiParams params = params("mesh.subdev.add", meshId);
        params.putPostData("uuid", uuid);
        params.putPostData("nodeId", nodeId);
        params.putPostData("authKey", authKey);
        params.putPostData("productKey", productKey);
        params.putPostData("version", version);
        mBusiness.asyncRequest(params, BlueMeshSubDevBean.class, new SubDevAdapter(meshId) {
            @Override
            void onError(String code, String error) {
                callback.onError(code, error);
            }

            @Override
            void onSubDev(BlueMeshSubDevBean subDev) {
                callback.onSuccess(subDev);
            }
        });
    }

    @Override
    public void renameSubDev(String meshId, final String devId, final String name, IResultCallback callback) {
        ApiParams params = params("mesh.subdev.rename", meshId);
        params.putPostData("devId", devId);
        params.putPostData("name", name);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback) {
            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                BlueMeshSubDevBean subDev = MeshCacheManager.getSubDevCache().getSubDev(devId);
                if (subDev != null) {
                    subDev.setName(name);
                }
                super.onSuccess(bizResponse, bizResult, apiName);
            }
        });
    }

    @Override
    public void removeSubDev(final String devId, final String meshId, IResultCallback callback) {
        ApiParams params = params("mesh.subdev.remove", meshId);
        params.putPostData("devId", devId);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback) {
            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                MeshCacheManager.getSubDevCache().removeSubDev(meshId, devId);
                super.onSuccess(bizResponse, bizResult, apiName);
            }
        });
    }

    @Override
    public void removeDevice(String devId, IResultCallback callback) {
        ApiParams params = params("mesh.subdev.remove", null);
        params.putPostData("devId", devId);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void sendRawData(String meshId, byte[] data, IControlCallback callback) {
        ApiParams params = params("mesh.raw.publish", meshId);
        params.putPostData("raw", Base64.encodeToString(data, Base64.NO_WRAP));
        mBusiness.asyncRequest(params, Boolean.class, new ControlAdapter(callback));
    }

    @Override
    public void sendControlCommand(String meshId, String nodeId, String pcc, String dps, int type, IControlCallback callback) {
        ApiParams params = params("mesh.dps.publish", meshId);
        params.putPostData("nodeId", nodeId);
        params.putPostData("pcc", pcc);
        params.putPostData("dps", dps);
        params.putPostData("type", type);
        mBusiness.asyncRequest(params, Boolean.class, new ControlAdapter(callback));
    }

    @Override
    public void controlGroup(String meshId, String localId, String pcc, String dps, int type, IControlCallback callback) {
        ApiParams params = params("mesh.dps.publish", meshId);
        params.putPostData("localId", localId);
        params.putPostData("pcc", pcc);
        params.putPostData("dps", dps);
        params.putPostData("type", type);
        mBusiness.asyncRequest(params, Boolean.class, new ControlAdapter(callback));
    }

    @Override
    public void getDataByDpIds(String meshId, String nodeId, List<Integer> dpIds, IResultCallback callback) {
        ApiParams params = params("mesh.dps.query", meshId);
        params.putPostData("nodeId", nodeId);
        params.putPostData("dpIds", dpIds);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void getRoomAndGroupList(String meshId, int type, final IGetMeshRoomAndGroupListCallback callback) {
        ApiParams params = params("mesh.room.group.list", meshId);
        params.putPostData("type", type);
        mBusiness.asyncRequest(params, JSONObject.class, new Business.ResultListener<JSONObject>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, JSONObject bizResult, String apiName) {
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, JSONObject bizResult, String apiName) {
                List<BlueMeshRoomBean> rooms = JSON.parseArray(bizResult.getString("rooms"), BlueMeshRoomBean.class);
                List<BlueMeshGroupBean> groups = JSON.parseArray(bizResult.getString("groups"), BlueMeshGroupBean.class);
                callback.onSuccess(rooms == null ? new ArrayList<BlueMeshRoomBean>() : rooms,
                        groups == null ? new ArrayList<BlueMeshGroupBean>() : groups);
            }
        });
    }

    @Override
    public void addGroup(String name, String localId, String meshId, int type, final IAddGroupCallback callback) {
        ApiParams params = params("mesh.group.add", meshId);
        params.putPostData("name", name);
        params.putPostData("localId", localId);
        params.putPostData("type", type);
        mBusiness.asyncRequest(params, Long.class, new Business.ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Long bizResult, String apiName) {
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Long bizResult, String apiName) {
                callback.onSuccess(bizResult);
            }
        });
    }

    @Override
    public void updateGroupDevices(String meshId, String localId, List<Integer> nodeIds, IResultCallback callback) {
        ApiParams params = params("mesh.group.nodes.update", meshId);
        params.putPostData("localId", localId);
        params.putPostData("nodeIds", nodeIds);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void renameGroup(String meshId, String localId, String name, IResultCallback callback) {
        ApiParams params = params("mesh.group.rename", meshId);
        params.putPostData("localId", localId);
        params.putPostData("name", name);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void addGroupDevice(long groupId, String devId, IResultCallback callback) {
        ApiParams params = params("mesh.group.device.add", null);
        params.putPostData("groupId", groupId);
        params.putPostData("devId", devId);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void removeGroupDevice(long groupId, String devId, IResultCallback callback) {
        ApiParams params = params("mesh.group.device.remove", null);
        params.putPostData("groupId", groupId);
        params.putPostData("devId", devId);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void renameGroup(long groupId, String name, IResultCallback callback) {
        ApiParams params = params("mesh.group.rename", null);
        params.putPostData("groupId", groupId);
        params.putPostData("name", name);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void removeGroup(long groupId, IResultCallback callback) {
        ApiParams params = params("mesh.group.remove", null);
        params.putPostData("groupId", groupId);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void getGroupDevList(long groupId, final IGroupDevCallback callback) {
        ApiParams params = params("mesh.group.devices", null);
        params.putPostData("groupId", groupId);
        mBusiness.asyncArrayList(params, BlueMeshSubDevBean.class, new Business.ResultListener<ArrayList<BlueMeshSubDevBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<BlueMeshSubDevBean> bizResult, String apiName) {
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<BlueMeshSubDevBean> bizResult, String apiName) {
                callback.onSuccess(bizResult);
            }
        });
    }

    @Override
    public void addRoom(String name, String meshId, int type, final IAddRoomCallback callback) {
        ApiParams params = params("mesh.room.add", meshId);
        params.putPostData("name", name);
        params.putPostData("type", type);
        mBusiness.asyncRequest(params, BlueMeshRoomBean.class, new Business.ResultListener<BlueMeshRoomBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, BlueMeshRoomBean bizResult, String apiName) {
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, BlueMeshRoomBean bizResult, String apiName) {
                callback.onSuccess(bizResult);
            }
        });
    }

    @Override
    public void renameRoom(String meshId, String roomId, IResultCallback callback) {
        ApiParams params = params("mesh.room.rename", meshId);
        params.putPostData("roomId", roomId);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void removeRoom(String meshId, String roomId, IResultCallback callback) {
        ApiParams params = params("mesh.room.remove", meshId);
        params.putPostData("roomId", roomId);
        mBusiness.asyncRequest(params, Boolean.class, new ResultAdapter(callback));
    }

    @Override
    public void onDestroy() {
        mBusiness.cancelAll();
    }

    /**
     * A null callback is allowed: the request is still sent and its result dropped. Subclasses
     * that update a cache override onSuccess and call super last, so the cache changes before the
     * caller is told.
     */
    private static class ResultAdapter implements Business.ResultListener<Boolean> {
        private final IResultCallback callback;

        ResultAdapter(IResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
            if (callback != null) {
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Same null handling as ResultAdapter, but reports to an IControlCallback for the command
     * calls.
     */
    private static class ControlAdapter implements Business.ResultListener<Boolean> {
        private final IControlCallback callback;

        ControlAdapter(IControlCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
            if (callback != null) {
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Holds the meshId the returned sub-device is cached under; subclasses supply where the error
     * and the device go.
     */
    private abstract static class SubDevAdapter implements Business.ResultListener<BlueMeshSubDevBean> {
        private final String meshId;

        SubDevAdapter(String meshId) {
            this.meshId = meshId;
        }

        abstract void onError(String code, String error);

        abstract void onSubDev(BlueMeshSubDevBean subDev);

        @Override
        public void onFailure(BusinessResponse bizResponse, BlueMeshSubDevBean bizResult, String apiName) {
            onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, BlueMeshSubDevBean bizResult, String apiName) {
            // The device is cached before onSubDev, so the caller's success code already sees it
            // in the cache.
            MeshCacheManager.getSubDevCache().putSubDev(meshId, bizResult);
            onSubDev(bizResult);
        }
    }
}
