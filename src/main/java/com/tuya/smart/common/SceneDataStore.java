/*
 * Wraps scene-related cloud API calls on one shared Business instance and reports each result
 * through an ITuyaDataCallback. Every call sends its ApiParams asynchronously and gives Business a
 * private Adapter, which turns success into onSuccess and failure into onError with the response's
 * code and message. Only getSceneList keeps state: a successful fetch stores the list in
 * sceneList, and later calls with fromCache set return that list without a request.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.scene.PlaceFacadeBean;
import com.tuya.smart.sdk.bean.scene.SceneBean;
import com.tuya.smart.sdk.bean.scene.condition.ConditionListBean;
import com.tuya.smart.sdk.bean.scene.dev.SceneDevBean;
import com.tuya.smart.sdk.bean.scene.dev.TaskListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud calls for scenes: the scene list (the last one fetched is kept), creating a scene, the
 * devices and data points a scene can use, and city lookups for weather conditions.
 */
public class SceneDataStore {

    private final Business mBusiness = new Business();
    /**
     * Null until the first successful getSceneList; a failed fetch leaves any earlier list in
     * place.
     */
    private List<SceneBean> sceneList;

    public void getSceneList(final ITuyaDataCallback<List<SceneBean>> callback, boolean fromCache) {
        // With fromCache set and a list already held, the callback runs at once on the calling
        // thread; otherwise, including whenever fromCache is false, the list is fetched again.
        if (fromCache && sceneList != null) {
            callback.onSuccess(sceneList);
            return;
        }
        mBusiness.asyncArrayList(new ApiParams("scene.list", "1.0"), SceneBean.class, new Adapter<ArrayList<SceneBean>, List<SceneBean>>(callback) {
            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<SceneBean> bizResult, String apiName) {
                // Stored before super passes it on, so a callback that at once calls getSceneList
                // with fromCache set already sees the new list.
                sceneList = bizResult;
                super.onSuccess(bizResponse, bizResult, apiName);
            }
        });
    }

    public void createScene(SceneBean sceneBean, ITuyaDataCallback<SceneBean> callback) {
        ApiParams params = new ApiParams("scene.create", "1.0");
        // The whole bean is sent as the scene post field, and the response is parsed as a
        // SceneBean.
        params.putPostData("scene", sceneBean);
        mBusiness.asyncRequest(params, SceneBean.class, new Adapter<SceneBean, SceneBean>(callback));
    }

    public void getTaskList(String devId, ITuyaDataCallback<List<TaskListBean>> callback) {
        ApiParams params = new ApiParams("scene.task.list", "1.0");
        params.putPostData("devId", devId);
        mBusiness.asyncArrayList(params, TaskListBean.class, new Adapter<ArrayList<TaskListBean>, List<TaskListBean>>(callback));
    }

    public void getDevOperationList(String devId, ITuyaDataCallback<List<TaskListBean>> callback) {
        ApiParams params = new ApiParams("scene.device.operations", "1.0");
        params.putPostData("devId", devId);
        mBusiness.asyncArrayList(params, TaskListBean.class, new Adapter<ArrayList<TaskListBean>, List<TaskListBean>>(callback));
    }

    public void getConditionDevList(ITuyaDataCallback<List<SceneDevBean>> callback) {
        mBusiness.asyncArrayList(new ApiParams("scene.condition.devices", "1.0"), SceneDevBean.class, new Adapter<ArrayList<SceneDevBean>, List<SceneDevBean>>(callback));
    }

    public void getTaskDevList(ITuyaDataCallback<List<SceneDevBean>> callback) {
        mBusiness.asyncArrayList(new ApiParams("scene.task.devices", "1.0"), SceneDevBean.class, new Adapter<ArrayList<SceneDevBean>, List<SceneDevBean>>(callback));
    }

    public void getConditionList(ITuyaDataCallback<List<ConditionListBean>> callback) {
        mBusiness.asyncArrayList(new ApiParams("scene.condition.list", "1.0"), ConditionListBean.class, new Adapter<ArrayList<ConditionListBean>, List<ConditionListBean>>(callback));
    }

    public void getCityByLatLng(String lon, String lat, ITuyaDataCallback<PlaceFacadeBean> callback) {
        ApiParams params = new ApiParams("city.by.location", "1.0");
        // Longitude comes before latitude in the parameters; both are sent as the strings given.
        params.putPostData("lon", lon);
        params.putPostData("lat", lat);
        mBusiness.asyncRequest(params, PlaceFacadeBean.class, new Adapter<PlaceFacadeBean, PlaceFacadeBean>(callback));
    }

    public void getCityByCityIndex(long cityId, ITuyaDataCallback<PlaceFacadeBean> callback) {
        ApiParams params = new ApiParams("city.by.id", "1.0");
        params.putPostData("cityId", cityId);
        mBusiness.asyncRequest(params, PlaceFacadeBean.class, new Adapter<PlaceFacadeBean, PlaceFacadeBean>(callback));
    }

    public void getCityListByCountryCode(String countryCode, ITuyaDataCallback<List<PlaceFacadeBean>> callback) {
        ApiParams params = new ApiParams("city.list", "1.0");
        params.putPostData("countryCode", countryCode);
        mBusiness.asyncArrayList(params, PlaceFacadeBean.class, new Adapter<ArrayList<PlaceFacadeBean>, List<PlaceFacadeBean>>(callback));
    }

    /**
     * R extends C lets one class serve both single results and lists: for lists R is ArrayList<X>
     * and C is List<X>, so the ArrayList that Business parses can be handed to a callback typed
     * for List.
     */
    private static class Adapter<R extends C, C> implements Business.ResultListener<R> {
        private final ITuyaDataCallback<C> callback;

        Adapter(ITuyaDataCallback<C> callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(BusinessResponse bizResponse, R bizResult, String apiName) {
            // On failure the parsed result is ignored; only the error code and message from the
            // response reach the callback.
            callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, R bizResult, String apiName) {
            callback.onSuccess(bizResult);
        }
    }
}
