/*
 * Keeps an in-memory picture of the signed-in user's gateways, their devices and device groups,
 * and serves it to the SDK's device-list API. A single shared instance fills its gateway and group
 * maps from the cloud device-list call. It falls back to the local caches on start-up or when that
 * call fails. Cloud responses go to GwDevCache and GroupCache first, then the maps are rebuilt
 * from them. Gateways speaking the newer protocol get an MQTT subscription, and local-network
 * gateway beans from the hardware manager are attached to matching entries. Event-bus callbacks
 * pass MQTT, hardware and network events on to dispatchers and re-announce the merged list to
 * registered listeners.
 */
package com.tuya.smart.android.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tuya.smart.android.base.event.BaseEventSender;
import com.tuya.smart.android.base.event.NetWorkStatusEvent;
import com.tuya.smart.android.base.event.NetWorkStatusEventModel;
import com.tuya.smart.android.base.executor.TuyaExecutor;
import com.tuya.smart.android.common.service.LogUploadService;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.api.response.DevResp;
import com.tuya.smart.android.device.api.response.DpResp;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.DeviceListRespBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.business.GroupBusiness;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.device.event.DeviceEventSender;
import com.tuya.smart.android.device.event.DeviceListChangeEvent;
import com.tuya.smart.android.device.event.DeviceListChangeEventModel;
import com.tuya.smart.android.device.event.GwRelationEvent;
import com.tuya.smart.android.device.event.GwRelationUpdateEventModel;
import com.tuya.smart.android.device.event.GwUpdateEvent;
import com.tuya.smart.android.device.event.GwUpdateEventModel;
import com.tuya.smart.android.device.event.MqttArrivedEvent;
import com.tuya.smart.android.device.event.MqttArrivedEventModel;
import com.tuya.smart.android.device.model.DevModel;
import com.tuya.smart.android.device.model.IGwModel;
import com.tuya.smart.android.device.mqtt.IMqttCallback;
import com.tuya.smart.android.device.utils.RespMapper;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.api.IHardwareCheckCallback;
import com.tuya.smart.android.hardware.event.HgwResponseEvent;
import com.tuya.smart.android.hardware.event.HgwResponseEventModel;
import com.tuya.smart.android.hardware.event.HgwUpdateEvent;
import com.tuya.smart.android.hardware.event.HgwUpdateEventModel;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.hardware.model.IGetHgwCallback;
import com.tuya.smart.android.hardware.model.IQueryGWCallback;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.common.MeshCacheManager;
import com.tuya.smart.common.ActiveModel;
import com.tuya.smart.common.DeviceReportDispatcher;
import com.tuya.smart.common.GroupCache;
import com.tuya.smart.common.GwDevCache;
import com.tuya.smart.common.DeviceStatusNotifier;
import com.tuya.smart.common.DeviceSearchEventModel;
import com.tuya.smart.common.HgwResponseDispatcher;
import com.tuya.smart.common.ConnectionManager;
import com.tuya.smart.common.NetworkStatusChecker;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IQueryDevListCallback;
import com.tuya.smart.sdk.api.ITuyaDeviceListManager;
import com.tuya.smart.sdk.api.ITuyaListChangedListener;
import com.tuya.smart.sdk.api.ITuyaSearchDeviceListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.TuyaListBean;
import com.tuya.smart.sdk.enums.DeviceActiveEnum;
import com.tuya.smart.security.device.event.DeviceSearchEvent;
import com.tuya.smart.security.hardware.enums.FrameTypeEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Singleton that owns the gateway and group maps and receives event-bus callbacks for network,
 * MQTT, gateway and local-hardware events. The hardware manager also asks it, through
 * checkGw/isOk, whether a discovered gateway belongs to the current user.
 */
public class TuyaSmartDevice extends BaseModel implements NetWorkStatusEvent, DeviceListChangeEvent, GwRelationEvent, GwUpdateEvent
        , MqttArrivedEvent, IGwModel, IHardwareCheckCallback, HgwResponseEvent, HgwUpdateEvent, ITuyaDeviceListManager, DeviceSearchEvent {
    public static final String TAG = "TuyaSmartDevice";
    /**
     * Lazily created by getInstance and set back to null by onDestroy, so the next getInstance
     * builds a new instance.
     */
    private static volatile TuyaSmartDevice mTuyaSmartDevice;
    private ActiveModel mActiveModel;
    private IMqttCallback mCallback;
    private GwBusiness mGwBusiness;
    /**
     * Gateway id to wrapper, written only under the write half of lock through changeListGWMap,
     * putGwToGWMap and removeFromGWMap.
     */
    public Map<String, GwWrapperBean> mGwWrapperBeanMap;
    /**
     * Group id to group bean; buildGroup replaces it under mReadGroupLock, while addGroup and
     * removeGroup change single entries.
     */
    private Map<Long, GroupBean> mGroupBeanMap;
    private List<ITuyaSearchDeviceListener> mTuyaSearchDeviceListener;
    /**
     * Fair lock that makes clear-then-putAll on the gateway map appear as one step to readers
     * going through getFromGwMap, checkGwFromMap and getValuesFromGWMap.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock(true);
    private ReadWriteLock mReadGroupLock = new ReentrantReadWriteLock(true);
    /**
     * offlineData is true while the lists come from the local cache after a failed cloud fetch.
     * fetchListFinished allows only one getGwListFromCloud request in flight; the success and
     * failure paths set it back to true.
     */
    public volatile boolean offlineData = false;
    /**
     * Becomes true the first time a cloud fetch fails and the cache is loaded; the shown code
     * never sets it back, so later failures skip the reload.
     */
    public volatile boolean offlineDataLoad = false;
    public volatile boolean fetchListFinished = true;
    private volatile TuyaSmartHardwareManager mTuyaSmartHardwareManager;
    private final GroupBusiness mGroupBusiness;
    private List<ITuyaListChangedListener> mTuyaListChangedListener;

    /**
     * Registers with the event bus and installs this object as the hardware manager's gateway
     * filter before any data exists. A signed-in user therefore gets cached lists right away,
     * before the first cloud response.
     */
    private TuyaSmartDevice() {
        super(TuyaSdk.getApplication());
        L.d(TAG, "initDevice");
        mGwWrapperBeanMap = new ConcurrentHashMap<>(5);
        mGwBusiness = new GwBusiness();
        mGroupBusiness = new GroupBusiness();
        mGroupBeanMap = new ConcurrentHashMap<>(5);
        TuyaSdk.getEventBus().register(this);
        mTuyaSmartHardwareManager = TuyaSmartHardwareManager.getInstance().setFilter(this);
        mActiveModel = new ActiveModel(mContext);
        if (TuyaUser.getUserInstance().isLogin()) {
            L.d(TAG, "loadLocalData");
            loadLocalData();
        }
        mTuyaListChangedListener = new LinkedList<>();
        mTuyaSearchDeviceListener = new LinkedList<>();
    }

    /**
     * Cache and map updates run on the Tuya executor and the result is delivered on the main
     * thread. onErrorReturn turns any failure into a null list, so the callback's onSuccess can
     * receive null. If gateways is null the gateway map is left alone, while groups and meshes
     * are still replaced.
     */
    private void queryDevSuccess(BusinessResponse bizResponse, final DeviceListRespBean bizResult, final IQueryDevListCallback callback) {
        // Clears the in-flight flag before the rebuild starts, so another full fetch may be sent
        // while this result is still being applied.
        L.d(TAG, "load gw list from cloud");
        fetchListFinished = true;
        Observable.create(new Observable.OnSubscribe<TuyaListBean>() {
            @Override
            public void call(Subscriber<? super TuyaListBean> subscriber) {
                ArrayList<GwDevResp> gateways = bizResult.getGateways();
                if (gateways != null) {
                    // The server time from the response goes to the gateway cache and the mesh
                    // cache as their update time.
                    updateGWAndDevFromCloud(gateways, bizResponse.getT());
                }
                ArrayList<GroupBean> groups = RespMapper.toGroupBeans(bizResult.getGroups());
                // Groups are saved to GroupCache before the map is rebuilt, so the cache and the
                // map end up holding the same list.
                updateGroupFromCloud(groups);
                MeshCacheManager.getMeshCache().updateMeshes(bizResult.getMeshes(), bizResponse.getT());
                TuyaListBean listBean = new TuyaListBean();
                // The list handed back is read through the public accessors after the rebuild, so
                // it reflects the maps as just replaced.
                listBean.setDeviceBeen(TuyaUser.getDeviceInstance().getDevList());
                listBean.setGroupBeen(TuyaUser.getDeviceInstance().getGroupList());
                subscriber.onNext(listBean);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(TuyaExecutor.getInstance().getTuyaExecutorService())).
                observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, TuyaListBean>() {
            @Override
            public TuyaListBean call(Throwable throwable) {
                return null;
            }
        }).subscribe(new Action1<TuyaListBean>() {
            @Override
            public void call(TuyaListBean listBean) {
                // Runs even when the rebuild failed and listBean is null, so list-changed
                // listeners are notified in both cases.
                notifyListChanged();
                if (callback != null) {
                    callback.onSuccess(listBean);
                }
            }
        });
    }

    /**
     * Failure path shared by the background fetch and queryDevList(IQueryDevListCallback). It
     * releases the fetch guard, loads cached data once, and reports the list as not loaded.
     */
    private void queryDevFailure(BusinessResponse bizResponse) {
        L.d(TAG, bizResponse.getErrorMsg());
        fetchListFinished = true;
        if (!offlineDataLoad) {
            L.d(TAG, "load gw list from local");
            offlineData = true;
            offlineDataLoad = true;
            loadLocalData();
        }
        DeviceStatusNotifier.notifyListLoaded(false);
    }

    /**
     * Persist first, then replace the in-memory map with the same list.
     */
    private void updateGroupFromCloud(List<GroupBean> groups) {
        setLocalGroupList(groups);
        buildGroup(groups);
    }

    /**
     * Clears and refills under the write lock, so getGroupsFromGroupMap never copies a half-filled
     * map. Groups with the same id collapse into one entry, and the last one wins.
     */
    private void buildGroup(List<GroupBean> groups) {
        mReadGroupLock.writeLock().lock();
        try {
            mGroupBeanMap.clear();
            for (GroupBean groupBean : groups) {
                mGroupBeanMap.put(groupBean.getId(), groupBean);
            }
        } finally {
            mReadGroupLock.writeLock().unlock();
        }
    }

    private void setLocalGroupList(List<GroupBean> groups) {
        GroupCache.getInstance().saveGroups(groups);
    }

    private void notifyListChanged() {
        DeviceEventSender.deviceListChanged();
    }

    /**
     * Fills the gateway, group and mesh state from the local caches and then posts a list-changed
     * event on the main thread. An error inside the job becomes a null result, which this
     * subscriber ignores, and the event is still sent.
     */
    private void loadLocalData() {
        Observable.create(new Observable.OnSubscribe<TuyaListBean>() {
            @Override
            public void call(Subscriber<? super TuyaListBean> subscriber) {
                updateGwListFromLocal();
                updateGroupListFromLocal();
                MeshCacheManager.getMeshCache().loadCache();
                TuyaListBean listBean = new TuyaListBean();
                listBean.setDeviceBeen(TuyaUser.getDeviceInstance().getDevList());
                listBean.setGroupBeen(TuyaUser.getDeviceInstance().getGroupList());
                subscriber.onNext(listBean);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(TuyaExecutor.getInstance().getTuyaExecutorService())).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, TuyaListBean>() {
            @Override
            public TuyaListBean call(Throwable throwable) {
                return null;
            }
        }).subscribe(new Action1<TuyaListBean>() {
            @Override
            public void call(TuyaListBean listBean) {
                notifyListChanged();
            }
        });
    }

    /**
     * Rebuilds the group map from GroupCache without writing it back.
     */
    private void updateGroupListFromLocal() {
        buildGroup(GroupCache.getInstance().getGroups());
    }

    /**
     * Marks the data as live, writes the gateway list and server time to GwDevCache, then rebuilds
     * the gateway map and subscriptions from the same list.
     */
    public void updateGWAndDevFromCloud(ArrayList<GwDevResp> bizResult, long updateCacheTime) {
        offlineData = false;
        fetchListFinished = true;
        resetLocalGwList(bizResult, updateCacheTime);
        buildGw(bizResult);
    }

    /**
     * Runs on every getInstance call but only does work once per signed-in session: mCallback is
     * set the first time, which blocks later runs. It first publishes the connection's current
     * state, then installs a callback that reports later changes.
     */
    private void initMqtt() {
        if (TuyaUser.getUserInstance().isLogin() && mCallback == null) {
            if (ConnectionManager.getInstance().isRealConnect()) {
                BaseEventSender.sendMqttStatus(true);
            } else {
                BaseEventSender.sendMqttStatus(false);
            }
            initDeviceList(new IMqttCallback() {
                @Override
                public void onConnectSuccess() {
                    BaseEventSender.sendMqttStatus(true);
                }

                @Override
                public void onConnectError(int code, String message) {
                    // Of all connect errors, only code 5 is reported as a lost MQTT link; other
                    // codes leave the last published status as it was.
                    if (code == 5) {
                        BaseEventSender.sendMqttStatus(false);
                    }
                }

                @Override
                public void onSubscribeSuccess(String topicName) {

                }

                @Override
                public void onSubscribeError(String topicName, int code, String message) {

                }
            });
        }
    }

    /**
     * Double-checked locking on the volatile field keeps concurrent first calls to a single
     * construction. initMqtt runs outside the lock on each call.
     */
    public static TuyaSmartDevice getInstance() {
        if (mTuyaSmartDevice == null) {
            synchronized (TuyaSmartDevice.class) {
                if (mTuyaSmartDevice == null) {
                    mTuyaSmartDevice = new TuyaSmartDevice();
                }
            }
        }
        mTuyaSmartDevice.initMqtt();
        return mTuyaSmartDevice;
    }

    /**
     * Only the first callback is kept. Later calls return this without connecting again or
     * replacing it. The cloud list is fetched only when the network checker reports a connection
     * at that moment.
     */
    public TuyaSmartDevice initDeviceList(IMqttCallback callback) {
        if (mCallback == null) {
            mCallback = callback;
            ConnectionManager.getInstance().setCallback(mCallback);
            ConnectionManager.getInstance().connect();
            if (NetworkStatusChecker.getInstance(TuyaSdk.getApplication()).isAvailable()) {
                getGwListFromCloud();
            }
        }
        return this;
    }

    @Override
    public void queryGwList() {
        getGwListFromCloud();
    }

    public void queryGw(String gwId) {
        addGw(gwId);
    }

    @Override
    public GwWrapperBean getGw(String gwId) {
        return mGwWrapperBeanMap == null ? null : getFromGwMap(gwId);
    }

    /**
     * Sends the relation-changed notice with code 1 only when a gateway was actually removed; an
     * unknown id is dropped quietly.
     */
    public void removeGw(String gwId, Boolean isShare) {
        if (deleteGw(gwId)) {
            L.d(TAG, "gwId: " + gwId + " remove success");
            DeviceStatusNotifier.notifyGwRelationChanged(gwId, isShare, 1);
        }
    }

    /**
     * Local link and MQTT topic are torn down even when the id is not in the map. The result is
     * true only when a map entry was removed.
     */
    public boolean deleteGw(String gwId) {
        deleteGwConnect(gwId);
        ConnectionManager.getInstance().unsubscribeGw(gwId);
        return mGwWrapperBeanMap != null && removeFromGWMap(gwId) != null;
    }

    /**
     * Detaches the local-network bean from the wrapper and drops the gateway from the hardware
     * manager, but the wrapper stays in the map. The network-loss handler relies on this.
     */
    private void deleteGwConnect(String gwId) {
        L.d(TAG, "deleteGwConnect gwId: " + gwId);
        GwWrapperBean gw = getFromGwMap(gwId);
        if (gw != null) {
            gw.setHgwBean(null);
        }
        if (mTuyaSmartHardwareManager != null) {
            mTuyaSmartHardwareManager.removeDevice(gwId);
        }
    }

    /**
     * An empty id sends nothing. On success mGwDevRespResultListener merges the first returned
     * gateway in.
     */
    public void addGw(String gwId) {
        if (!TextUtils.isEmpty(gwId)) {
            mGwBusiness.getGwDevByGwId(gwId, mGwDevRespResultListener);
        }
    }

    /**
     * Null when the gateway or device is unknown; devId is looked up only inside that gateway's
     * device map.
     */
    @Override
    public DevWrapperBean getDev(String gwId, String devId) {
        DevWrapperBean devWrapperBean = null;
        if (mGwWrapperBeanMap != null) {
            GwWrapperBean gw = getFromGwMap(gwId);
            if (gw != null && gw.getDevMap() != null) {
                devWrapperBean = gw.getDevMap().get(devId);
            }
        }
        return devWrapperBean;
    }

    @Override
    public Map<String, SchemaBean> getSchema(String gwId, String devId) {
        Map<String, SchemaBean> schemaBeanMap = null;
        if (mGwWrapperBeanMap != null) {
            GwWrapperBean gw = getFromGwMap(gwId);
            if (gw != null && gw.getDevMap() != null && gw.getDevMap().containsKey(devId)) {
                schemaBeanMap = gw.getDevMap().get(devId).getSchemaMap();
            }
        }
        return schemaBeanMap;
    }

    @Override
    public Map<String, Object> getDps(String gwId, String devId) {
        Map<String, Object> dps = null;
        if (mGwWrapperBeanMap != null) {
            GwWrapperBean gw = getFromGwMap(gwId);
            if (gw != null && gw.getDevMap() != null && gw.getDevMap().containsKey(devId)) {
                dps = gw.getDevMap().get(devId).getDps();
            }
        }
        return dps;
    }

    /**
     * Null is returned alike for an unknown gateway, device or dp id and for a dp whose stored
     * value is null.
     */
    @Override
    public Object getDp(String gwId, String devId, String dpId) {
        Object dp = null;
        if (mGwWrapperBeanMap != null) {
            GwWrapperBean gw = getFromGwMap(gwId);
            if (gw != null && gw.getDevMap() != null && gw.getDevMap().containsKey(devId)) {
                if (gw.getDevMap().get(devId).getDps() != null
                        && gw.getDevMap().get(devId).getDps().containsKey(dpId)) {
                    dp = gw.getDevMap().get(devId).getDps().get(dpId);
                }
            }
        }
        return dp;
    }

    @Override
    public void updateDevFromCloud(String gwId, String devId) {
        // The reply goes to mDevRespResultListener, which replaces only that device's wrapper.
        mGwBusiness.getDev(gwId, devId, mDevRespResultListener);
    }

    @Override
    public void updateDpFromCloud(String gwId, String devId) {
        // The dps are not stored here; the reply goes straight to
        // DeviceStatusNotifier.notifyDpUpdate.
        mGwBusiness.queryDp(gwId, devId, mDpRespResultListener);
    }

    /**
     * Gate for the background full fetch. A call made while one is pending is dropped rather than
     * queued, and either result path opens the gate again.
     */
    private void getGwListFromCloud() {
        if (fetchListFinished) {
            fetchListFinished = false;
            queryGwListWithOutLimit();
        }
    }

    /**
     * Sends the full list request with no check of fetchListFinished, using the shared listener
     * that passes no callback.
     */
    public void queryGwListWithOutLimit() {
        mGroupBusiness.queryGwDevList(mGwDevGroupRespListResultListener);
    }

    private Business.ResultListener<DeviceListRespBean> mGwDevGroupRespListResultListener = new Business.ResultListener<DeviceListRespBean>() {
        @Override
        public void onFailure(BusinessResponse bizResponse, DeviceListRespBean bizResult, String apiName) {
            queryDevFailure(bizResponse);
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, DeviceListRespBean bizResult, String apiName) {
            queryDevSuccess(bizResponse, bizResult, null);
        }
    };

    private List<GwDevResp> getGwListFromLocal() {
        return GwDevCache.getInstance().getDevices();
    }

    public void updateGwListFromLocal() {
        buildGw(getGwListFromLocal());
    }

    private void resetLocalGwList(List<GwDevResp> list, long updateTime) {
        GwDevCache.getInstance().updateDevices(list, updateTime);
    }

    private boolean addLocalGw(GwDevResp devLocalBean, long updateTime) {
        return GwDevCache.getInstance().updateDevice(devLocalBean, updateTime);
    }

    /**
     * Synchronized so two rebuilds, say from the cache and from the cloud, cannot interleave. The
     * list must not be null. Wrappers go into a fresh map that then replaces the live one under
     * the write lock. For example, a map holding A and C rebuilt from a list of A and B ends with
     * a new wrapper for A plus B, and C is gone. notifyListLoaded(true) fires after the hardware
     * query succeeds or fails, or at once when there is no hardware manager.
     */
    private synchronized void buildGw(List<GwDevResp> gwDevRespList) {
        L.d(TAG, "gwDevRespList start" + gwDevRespList.size());
        Map<String, GwWrapperBean> cacheMap = new HashMap<>();
        for (GwDevResp gwDevResp : gwDevRespList) {
            if (isDevTopic(gwDevResp.getPv())) {
                // Subscription happens before the wrapper exists in the live map, so messages
                // arriving in between reach the dispatcher while getGw still finds the old entry.
                ConnectionManager.getInstance().subscribeGw(gwDevResp.getGwId());
            }
            buildSingleGw(cacheMap, gwDevResp);
        }
        changeListGWMap(cacheMap);
        if (mTuyaSmartHardwareManager != null) {
            mTuyaSmartHardwareManager.queryDevList(new IQueryGWCallback() {
                @Override
                public void onSuccess(List<HgwBean> devHomeBeanList) {
                    L.d(TAG, "gwDevRespList end" + mGwWrapperBeanMap.values().size());
                    if (devHomeBeanList != null) {
                        for (HgwBean gw : devHomeBeanList) {
                            // Each local bean is attached only if its gateway is in the map just
                            // installed; the rest are ignored.
                            addHGw(gw);
                        }
                    }
                    DeviceStatusNotifier.notifyListLoaded(true);
                }

                @Override
                public void onError(String code, String error) {
                    DeviceStatusNotifier.notifyListLoaded(true);
                }
            });
        } else {
            DeviceStatusNotifier.notifyListLoaded(true);
        }
    }

    /**
     * Topic-based gateways are those for which TuyaUtil.checkPvVersion(pv, 2.0f) holds, plus those
     * whose protocol version string is exactly "1.1"; only these get an MQTT subscription.
     */
    private boolean isDevTopic(String pv) {
        return TuyaUtil.checkPvVersion(pv, 2.0f) || TextUtils.equals(pv, "1.1");
    }

    private void addHGw(HgwBean homeBean) {
        if (homeBean != null) {
            GwWrapperBean gw = getFromGwMap(homeBean.getGwId());
            if (gw != null) {
                gw.setHgwBean(homeBean);
            }
        }

    }

    /**
     * Empty or null ids return null without taking the lock.
     */
    private GwWrapperBean getFromGwMap(String gwId) {
        if (TextUtils.isEmpty(gwId)) {
            L.d(TAG, "getFromGwMap gwId == null");
            return null;
        }
        lock.readLock().lock();
        try {
            return mGwWrapperBeanMap.get(gwId);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * ConcurrentHashMap.values() is a live view, so the lock covers only obtaining it; getGws
     * copies it into a list.
     */
    private Collection<GwWrapperBean> getValuesFromGWMap() {
        lock.readLock().lock();
        try {
            return mGwWrapperBeanMap.values();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Merges entries without clearing, unlike changeListGWMap, so one gateway can be updated while
     * the rest stay.
     */
    private void putGwToGWMap(Map<String, GwWrapperBean> cacheMap) {
        lock.writeLock().lock();
        try {
            mGwWrapperBeanMap.putAll(cacheMap);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void changeListGWMap(Map<String, GwWrapperBean> cacheMap) {
        lock.writeLock().lock();
        try {
            mGwWrapperBeanMap.clear();
            mGwWrapperBeanMap.putAll(cacheMap);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private GwWrapperBean removeFromGWMap(String gwId) {
        if (TextUtils.isEmpty(gwId)) {
            L.d(TAG, "removeFromGWMap gwId == null");
            return null;
        }
        lock.writeLock().lock();
        try {
            return mGwWrapperBeanMap.remove(gwId);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Backs checkGw; an empty id counts as not owned.
     */
    private boolean checkGwFromMap(String gwId) {
        if (TextUtils.isEmpty(gwId)) {
            L.d(TAG, "checkGwFromMap gwId == null");
            return false;
        }
        lock.readLock().lock();
        try {
            return mGwWrapperBeanMap.containsKey(gwId);
        } finally {
            lock.readLock().unlock();
        }
    }


    /**
     * Builds a fresh wrapper, including a new device map, for one gateway. Devices are keyed by
     * devId, so a repeated devId keeps the last one. A null or empty device list gives an empty,
     * non-null map, which updateDevFromCloud(DevResp) relies on when it puts into it.
     */
    private static void buildSingleGw(Map<String, GwWrapperBean> cache, GwDevResp gwDevResp) {
        GwWrapperBean gw = new GwWrapperBean();

        gw.setGwBean(RespMapper.gw(gwDevResp));

        Map<String, DevWrapperBean> devs = new HashMap();
        List<DevResp> list = gwDevResp.getDevices();
        if (list != null && !list.isEmpty()) {
            for (DevResp resp : list) {
                devs.put(resp.getDevId(), RespMapper.devWrap(resp));
            }
        }

        gw.setDevMap(devs);

        String gwId = gwDevResp.getGwId();

        cache.put(gwId, gw);
    }

    /**
     * Tears down in dependency order: cancels pending gateway calls, stops local hardware and
     * event delivery, then empties the maps and the MQTT connection. It clears the singleton so
     * getInstance creates a new one. Log upload and mesh shutdown come last.
     */
    @Override
    public void onDestroy() {
        L.d(TAG, "onDestroy");
        L.writeLocal();
        mGwBusiness.cancelAll();
        if (mTuyaSmartHardwareManager != null) {
            mTuyaSmartHardwareManager.onDestroy();
            mTuyaSmartHardwareManager = null;
        }
        TuyaSdk.getEventBus().unregister(this);
        mGwWrapperBeanMap.clear();
        mGroupBeanMap.clear();
        ConnectionManager.getInstance().onDestroy();
        mTuyaSmartDevice = null;
        if (mActiveModel != null) {
            mActiveModel.onDestroy();
            mActiveModel = null;
        }
        mTuyaListChangedListener.clear();
        mTuyaSearchDeviceListener.clear();
        startUploadLogService();
        TuyaBlueMesh.getMeshInstance().onDestroy();
    }

    /**
     * For single-device gateways the device id doubles as the gateway id, so the same value is
     * passed for both.
     */
    @Override
    public void queryDps(String devId) {
        updateDevFromCloud(devId, devId);
    }

    /**
     * Any exception from startService is caught and printed, so onDestroy still reaches the mesh
     * shutdown after it.
     */
    public void startUploadLogService() {
        Intent intent = new Intent(mContext, LogUploadService.class);
        try {
            mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes are dropped when the device's gateway is not in the map. Otherwise the device
     * wrapper is replaced whole and an update notice is sent.
     */
    private void updateDevFromCloud(DevResp devResp) {
        GwWrapperBean gw = getFromGwMap(devResp.getGwId());
        if (gw != null) {
            gw.getDevMap().put(devResp.getDevId(), RespMapper.devWrap(devResp));
            DeviceStatusNotifier.notifyDevUpdate(devResp.getGwId(), devResp.getDevId());
        }
    }

    /**
     * Goes on only when GwDevCache accepts the update. The wrapper is merged into the map without
     * touching other gateways, the MQTT topic is subscribed, and the local bean is fetched in the
     * background. A relation change with code 0 is announced before that fetch returns.
     */
    public void updateGwFromCloud(GwDevResp gwDevResp, long updateTime) {
        if (addLocalGw(gwDevResp, updateTime)) {
            Map<String, GwWrapperBean> cacheMap = new HashMap<>();
            buildSingleGw(cacheMap, gwDevResp);
            putGwToGWMap(cacheMap);
            if (isDevTopic(gwDevResp.getPv())) {
                ConnectionManager.getInstance().subscribeGw(gwDevResp.getGwId());
            }
            if (mTuyaSmartHardwareManager != null) {
                mTuyaSmartHardwareManager.getDevById(gwDevResp.getGwId(), new IGetHgwCallback() {
                    @Override
                    public void onSuccess(HgwBean devHomeBean) {
                        addHGw(devHomeBean);
                        L.d(TAG, "get hgw: " + (devHomeBean == null ? "null" : devHomeBean.toString()));
                    }

                    @Override
                    public void onError(String code, String error) {

                    }
                });
            }
            DeviceStatusNotifier.notifyGwRelationChanged(gwDevResp.getGwId(), gwDevResp.getIsShare(), 0);
        }
    }

    private Business.ResultListener<DevResp> mDevRespResultListener = new Business.ResultListener<DevResp>() {
        @Override
        public void onFailure(BusinessResponse bizResponse, DevResp bizResult, String apiName) {
            L.d(TAG, bizResponse.getErrorMsg());
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, DevResp bizResult, String apiName) {
            updateDevFromCloud(bizResult);
        }
    };

    private Business.ResultListener<ArrayList<GwDevResp>> mGwDevRespResultListener = new Business.ResultListener<ArrayList<GwDevResp>>() {
        @Override
        public void onFailure(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
            L.d(TAG, bizResponse.getErrorMsg());
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
            // A lookup by one id is expected to return at most one gateway, so only the first
            // element is used and an empty list is ignored.
            if (bizResult.size() > 0) {
                updateGwFromCloud(bizResult.get(0), bizResponse.getT());
            }
        }
    };

    private Business.ResultListener<DpResp> mDpRespResultListener = new Business.ResultListener<DpResp>() {
        @Override
        public void onFailure(BusinessResponse bizResponse, DpResp bizResult, String apiName) {
            L.d(TAG, bizResponse.getErrorMsg());
            // The error event carries no gateway or device id, so listeners cannot tell which
            // device's query failed.
            DeviceEventSender.actionError(FrameTypeEnum.DP_QUERY, null, null, bizResponse.getErrorMsg());
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, DpResp bizResult, String apiName) {
            DeviceStatusNotifier.notifyDpUpdate(bizResult.getGwId(), bizResult.getDevId(), bizResult.getDps(), true);
        }
    };

    /**
     * The three async handlers run off the main thread and only forward the event to their
     * dispatcher.
     */
    @Override
    public void onEventAsync(HgwResponseEventModel event) {
        HgwResponseDispatcher.dispatch(event);
    }

    @Override
    public void onEventAsync(HgwUpdateEventModel event) {
        DeviceStatusNotifier.handleHgwUpdate(event, mTuyaSmartHardwareManager, mGwBusiness);
    }

    @Override
    public void onEventAsync(MqttArrivedEventModel event) {
        DeviceReportDispatcher.handleMqttMessage(event);
    }

    /**
     * Only when the network is gone and Wi-Fi is off too are local links dropped for every
     * gateway. The gateways stay in the map, so they can reconnect later.
     */
    @Override
    public void onEvent(NetWorkStatusEventModel eventModel) {
        if (!eventModel.isAvailable() && !NetworkUtil.isWifiConnected(mContext)) {
            Set<String> keys = mGwWrapperBeanMap.keySet();
            for (String key : keys) {
                deleteGwConnect(key);
            }
        }
    }

    /**
     * Hardware-manager filter: a gateway found on the local network is accepted only if the
     * current user's map already holds its id.
     */
    @Override
    public boolean checkGw(HgwBean gw) {
        return mGwWrapperBeanMap != null && checkGwFromMap(gw.getGwId());
    }

    /**
     * Returns a sorted copy, online gateways first. Collections.sort is stable, so gateways of
     * equal status keep the map's iteration order; for example offline X, online Y, offline Z
     * becomes Y, X, Z.
     */
    public ArrayList<GwWrapperBean> getGws() {
        ArrayList<GwWrapperBean> gwWrapperBeans = new ArrayList<>(getValuesFromGWMap());
        Collections.sort(gwWrapperBeans, new Comparator<GwWrapperBean>() {
            @Override
            public int compare(GwWrapperBean lhs, GwWrapperBean rhs) {
                if (lhs.isOnline() && !rhs.isOnline()) {
                    return -1;
                } else if (!lhs.isOnline() && rhs.isOnline()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return gwWrapperBeans;
    }

    @Override
    public boolean isOk(HgwBean gw) {
        return checkGw(gw);
    }

    public ActiveModel getActiveModel() {
        return mActiveModel;
    }

    public boolean isMqttConnect() {
        return ConnectionManager.getInstance().isRealConnect();
    }

    /**
     * DevModel issues the removal call. Only after it succeeds is the gateway dropped locally,
     * flagged as not shared, and the caller told.
     */
    public void removeDevice(Context context, final String gwId, final String devId, final IControlCallback callback) {
        DevModel devModel = new DevModel(context, devId);
        devModel.removeDevice(new IControlCallback() {
            @Override
            public void onError(String code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onSuccess() {
                getInstance().removeGw(gwId, false);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void renameDevice(Context context, String gwId, String devId, String name, IControlCallback callback) {
        DevModel devModel = new DevModel(context, devId);
        devModel.renameGw(gwId, name, callback);
    }

    /**
     * Gateways are turned into device beans in the online-first order of getGws; wrappers that
     * RespMapper maps to null are left out.
     */
    @Override
    public List<DeviceBean> getDevList() {
        ArrayList<GwWrapperBean> gws = getGws();
        ArrayList<DeviceBean> deviceList = new ArrayList<DeviceBean>();
        for (GwWrapperBean gwWrapperBean : gws) {
            DeviceBean deviceBean = RespMapper.deviceBeanWrap(gwWrapperBean);
            if (deviceBean != null) {
                deviceList.add(deviceBean);
            }
        }
        return deviceList;
    }

    /**
     * Looks up the gateway whose id equals devId, so only devices that are their own gateway are
     * found.
     */
    @Override
    public DeviceBean getDev(String devId) {
        GwWrapperBean gw = getInstance().getGw(devId);
        return gw == null ? null : RespMapper.deviceBeanWrap(gw);
    }

    @Override
    public Object getDp(String devId, String dpId) {
        return getDp(devId, devId, dpId);
    }

    @Override
    public Map<String, Object> getDps(String devId) {
        return getDps(devId, devId);
    }

    @Override
    public Map<String, SchemaBean> getSchema(String devId) {
        return getSchema(devId, devId);
    }

    @Override
    public void queryDevList() {
        queryGwList();
    }

    /**
     * Adapts the list callback to a plain success/error callback, discarding the returned list.
     */
    @Override
    public void queryDevList(final IControlCallback callback) {
        queryDevList(new IQueryDevListCallback() {
            @Override
            public void onSuccess(TuyaListBean listBean) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
    }

    /**
     * Uses its own listener, so the shared mGwDevRespResultListener is not involved. The caller is
     * told of success even when the server returns no gateway.
     */
    @Override
    public void queryDev(String devId, final IControlCallback callback) {
        mGwBusiness.getGwDevByGwId(devId, new Business.ResultListener<ArrayList<GwDevResp>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
                if (bizResult.size() > 0) {
                    updateGwFromCloud(bizResult.get(0), bizResponse.getT());
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Skips the fetchListFinished gate, yet the shared success and failure paths still set the
     * flag to true. On success the callback fires only after the maps are rebuilt on the main
     * thread.
     */
    @Override
    public void queryDevList(IQueryDevListCallback callback) {
        mGroupBusiness.queryGwDevList(new Business.ResultListener<DeviceListRespBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, DeviceListRespBean bizResult, String apiName) {
                queryDevFailure(bizResponse);
                if (callback != null) {
                    callback.onFailure(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, DeviceListRespBean bizResult, String apiName) {
                queryDevSuccess(bizResponse, bizResult, callback);
            }
        });
    }

    @Override
    public void queryDev(String devId) {
        queryGw(devId);
    }

    /**
     * Copies the values under the read lock, so callers get a list that later rebuilds do not
     * change.
     */
    public ArrayList<GroupBean> getGroupsFromGroupMap() {
        ArrayList<GroupBean> groups = new ArrayList<>();
        mReadGroupLock.readLock().lock();
        try {
            groups.addAll(mGroupBeanMap.values());
        } finally {
            mReadGroupLock.readLock().unlock();
        }

        return groups;
    }

    @Override
    public List<GroupBean> getGroupList() {
        return getGroupsFromGroupMap();
    }

    @Override
    public GroupBean getGroupBean(long groupId) {
        return getGroupBeanFromGroupMap(groupId);
    }

    /**
     * Duplicates and null are ignored, so each listener is called once per discovered gateway.
     */
    @Override
    public void discoveredLanDevice(ITuyaSearchDeviceListener listener) {
        if (listener != null && !mTuyaSearchDeviceListener.contains(listener)) {
            mTuyaSearchDeviceListener.add(listener);
        }
    }

    @Override
    public void unRegisterDiscoveredLanDeviceListener(ITuyaSearchDeviceListener listener) {
        if (listener != null) {
            mTuyaSearchDeviceListener.remove(listener);
        }
    }

    @Override
    public void unRegisterTuyaListChangedListener(ITuyaListChangedListener listener) {
        if (listener != null) {
            mTuyaListChangedListener.remove(listener);
        }
    }

    @Override
    public void registerTuyaListChangedListener(ITuyaListChangedListener listener) {
        if (listener != null && !mTuyaListChangedListener.contains(listener)) {
            mTuyaListChangedListener.add(listener);
        }
    }

    /**
     * Read without mReadGroupLock; during a buildGroup rebuild a lookup can miss a group that is
     * about to be put back.
     */
    private GroupBean getGroupBeanFromGroupMap(long groupId) {

        return mGroupBeanMap.get(groupId);
    }

    /**
     * Changes the in-memory map only; GroupCache is not updated, so the next rebuild from cache or
     * cloud replaces it.
     */
    public void addGroup(GroupBean groupBean) {
        mGroupBeanMap.put(groupBean.getId(), groupBean);
    }

    public void removeGroup(long groupId) {
        mGroupBeanMap.remove(groupId);
    }

    /**
     * For every gateway in the search result, each registered listener is called once with the
     * gateway id and its activation state.
     */
    @Override
    public void onEventMainThread(DeviceSearchEventModel eventModel) {
        List<HgwBean> devHomeBeanList = eventModel.getHgwBeans();
        if (devHomeBeanList != null) {
            for (HgwBean gw : devHomeBeanList) {
                Iterator<ITuyaSearchDeviceListener> iterator = mTuyaSearchDeviceListener.iterator();
                while (iterator.hasNext()) {
                    ITuyaSearchDeviceListener next = iterator.next();
                    next.onDeviceFind(gw.getGwId(), DeviceActiveEnum.to(gw.getActive()));
                }
            }
        }
    }

    @Override
    public void onEventMainThread(GwUpdateEventModel event) {
        onTuyaListChanged();
    }

    /**
     * Builds one fresh snapshot of devices and groups per event and hands the same object to every
     * registered listener in registration order.
     */
    private void onTuyaListChanged() {
        TuyaListBean listBean = new TuyaListBean();
        listBean.setDeviceBeen(getDevList());
        listBean.setGroupBeen(getGroupList());
        Iterator<ITuyaListChangedListener> iterator = mTuyaListChangedListener.iterator();
        while (iterator.hasNext()) {
            ITuyaListChangedListener next = iterator.next();
            next.onDeviceChanged(listBean);
        }
    }

    @Override
    public void onEventMainThread(GwRelationUpdateEventModel event) {
        onTuyaListChanged();
    }

    @Override
    public void onEventMainThread(DeviceListChangeEventModel eventModel) {
        onTuyaListChanged();
    }
}
