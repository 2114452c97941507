/*
 * Single process-wide entry point for mesh networks. Reads come from the shared mesh cache,
 * creation goes through a mesh model bound to the presenter's handler, and queryBlueMesh goes
 * through the user device list query. onDestroy clears every mesh cache, so lookups return nothing
 * until the caches are filled again.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.presenter.BasePresenter;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshManager;
import com.tuya.smart.sdk.bean.BlueMeshBean;

import java.util.List;

public class BlueMeshManager extends BasePresenter implements IBlueMeshManager {

    /**
     * Built together with the singleton, using the application context and the handler inherited
     * from the base presenter.
     */
    private BlueMeshModel meshModel = new BlueMeshModel(TuyaSdk.getApplication(), mHandler);

    private BlueMeshManager() {
    }

    /**
     * 获取蓝牙Mesh设备Bean
     *
     * @return 设备不存在时返回null
     */
    @Override
    public BlueMeshBean getBlueMeshBean(String meshId) {
        return MeshCacheManager.getMeshCache().getMeshBean(meshId);
    }

    /**
     * 创建蓝牙mesh
     */
    @Override
    public void createBlueMesh(String meshName, IBlueMeshCreateCallback callback) {
        meshModel.createMesh(meshName, callback);
    }

    /**
     * 获取蓝牙mesh列表
     */
    @Override
    public List<BlueMeshBean> getBlueMeshList() {
        return MeshCacheManager.getMeshCache().getMeshList();
    }

    @Override
    public void queryBlueMesh(IResultCallback callback) {
        TuyaUser.getDeviceInstance().queryDevList(new IControlCallback() {
            @Override
            public void onError(String code, String error) {
                // The outcome is forwarded unchanged, and a null callback simply drops it.
                if(callback != null){
                    callback.onError(code, error);
                }
            }

            @Override
            public void onSuccess() {
                if(callback != null){
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MeshCacheManager.clearAll();
    }

    static class SingletonHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and JVM class
         * initialization makes that creation thread-safe.
         */
        private static final BlueMeshManager INSTANCE = new BlueMeshManager();
    }

    public static IBlueMeshManager getInstance(){
        return SingletonHolder.INSTANCE;
    }
}
