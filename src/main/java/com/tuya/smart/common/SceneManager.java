/*
 * Exposes scene operations through a lazily created process-wide singleton that hands every call
 * to one SceneDataStore. All scene queries, scene creation and place lookups therefore share that
 * store. Results arrive through the supplied ITuyaDataCallback rather than as return values.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaSceneManager;
import com.tuya.smart.sdk.bean.scene.PlaceFacadeBean;
import com.tuya.smart.sdk.bean.scene.SceneBean;
import com.tuya.smart.sdk.bean.scene.SceneCondition;
import com.tuya.smart.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.scene.condition.ConditionListBean;
import com.tuya.smart.sdk.bean.scene.dev.SceneDevBean;
import com.tuya.smart.sdk.bean.scene.dev.TaskListBean;

import java.util.List;

public class SceneManager implements ITuyaSceneManager {

    private static volatile SceneManager instance;
    private SceneDataStore dataStore;

    /**
     * The instance is checked again inside the class lock, so concurrent first calls create only
     * one manager. The volatile field makes the finished object visible to other threads.
     */
    public static synchronized SceneManager getInstance() {
        if (instance == null) {
            synchronized (SceneManager.class) {
                if (instance == null) {
                    instance = new SceneManager();
                }
            }
        }
        return instance;
    }

    private SceneManager() {
        // The store is created once here and lives as long as the singleton.
        dataStore = new SceneDataStore();
    }

    @Override
    public void getTaskList(String devId, ITuyaDataCallback<List<TaskListBean>> callback) {
        dataStore.getTaskList(devId, callback);
    }

    @Override
    public void getSceneList(ITuyaDataCallback<List<SceneBean>> callback) {
        dataStore.getSceneList(callback,false);

    }

    @Override
    public void createScene(String name, SceneCondition isMatch, List<SceneTask> task, ITuyaDataCallback<SceneBean> callback) {
        // The bean is built locally from name, condition and tasks, so the store receives only the
        // assembled scene.
        SceneBean sceneBean = SceneBean.createSceneBean(name, isMatch, task);
        dataStore.createScene(sceneBean,callback);
    }

    @Override
    public void getConditionDevList(ITuyaDataCallback<List<SceneDevBean>> callback) {
        dataStore.getConditionDevList(callback);
    }

    @Override
    public void getTaskDevList(ITuyaDataCallback<List<SceneDevBean>> callback) {
        dataStore.getTaskDevList(callback);
    }

    @Override
    public void getDevOperationList(String devId, ITuyaDataCallback<List<TaskListBean>> callback) {
        dataStore.getDevOperationList(devId,callback);
    }

    @Override
    public void getConditionList(ITuyaDataCallback<List<ConditionListBean>> callback) {
        dataStore.getConditionList(callback);
    }

    @Override
    public void getCityByLatLng(String lon, String lat, ITuyaDataCallback<PlaceFacadeBean> callback) {
        // Longitude is passed before latitude, in the same order as this method's parameters.
        dataStore.getCityByLatLng(lon,lat,callback);
    }

    @Override
    public void getCityByCityIndex(long cityId, ITuyaDataCallback<PlaceFacadeBean> callback) {
        dataStore.getCityByCityIndex(cityId,callback);
    }

    @Override
    public void getCityListByCountryCode(String countryCode, ITuyaDataCallback<List<PlaceFacadeBean>> callback) {
        dataStore.getCityListByCountryCode(countryCode,callback);
    }
}
