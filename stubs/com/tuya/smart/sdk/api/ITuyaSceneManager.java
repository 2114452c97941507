// Stand-in for the cloud SDK's ITuyaSceneManager: scenes.
package com.tuya.smart.sdk.api;

import java.util.List;
import com.tuya.smart.sdk.bean.scene.PlaceFacadeBean;
import com.tuya.smart.sdk.bean.scene.SceneBean;
import com.tuya.smart.sdk.bean.scene.SceneCondition;
import com.tuya.smart.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.scene.condition.ConditionListBean;
import com.tuya.smart.sdk.bean.scene.dev.SceneDevBean;
import com.tuya.smart.sdk.bean.scene.dev.TaskListBean;

public interface ITuyaSceneManager {
    void getTaskList(String devId, ITuyaDataCallback<List<TaskListBean>> callback);
    void getSceneList(ITuyaDataCallback<List<SceneBean>> callback);
    void createScene(String name, SceneCondition condition, List<SceneTask> tasks, ITuyaDataCallback<SceneBean> callback);
    void getConditionDevList(ITuyaDataCallback<List<SceneDevBean>> callback);
    void getTaskDevList(ITuyaDataCallback<List<SceneDevBean>> callback);
    void getDevOperationList(String devId, ITuyaDataCallback<List<TaskListBean>> callback);
    void getConditionList(ITuyaDataCallback<List<ConditionListBean>> callback);
    void getCityByLatLng(String lon, String lat, ITuyaDataCallback<PlaceFacadeBean> callback);
    void getCityByCityIndex(long cityId, ITuyaDataCallback<PlaceFacadeBean> callback);
    void getCityListByCountryCode(String countryCode, ITuyaDataCallback<List<PlaceFacadeBean>> callback);
}
