/*
 * Keeps the home screen's list of mesh lamps in step with the network and shows it on a
 * single-page ViewPager. The list is a SparseArray of DeviceBean keyed by mesh address. Two
 * sources fill it: Bluetooth mesh events reach performed() and are routed to handlers, and the
 * cloud listener mIMeshDevListener acts only while there is no Bluetooth login. Shared state lives
 * in AppContext, above all the meshDevices cache, the blueMesh instance and the keepProgress flag.
 * onCreate builds views and loads caches, onStart registers events and may ask for Bluetooth, and
 * onResume applies any mesh switch, connects, and 2000 ms later retries and may load cloud data.
 */
package com.braralor.meshlamp.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.MeshErrorEvent;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.ServiceEvent;
import com.tuya.smart.common.ConnectParams;
import com.tuya.smart.common.RefreshNotifyParams;
import com.tuya.smart.common.MeshStatusBean;
import com.tuya.smart.common.ConnectParamsFactory;
import com.tuya.smart.common.DatabaseManager;
import com.tuya.smart.common.DeviceTypeUpdater;
import com.tuya.smart.common.CloudSubDevList;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DayNightConfig;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.ByteHexEncoder;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.Logger;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.adapter.HomePagerAdapter;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.mainpages.DeviceListFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementing EventListener<String> lets addListener register this activity for the named
 * Bluetooth events, which then arrive in performed.
 */
public class MainActivity extends BaseActivity implements EventListener<String> {
    private static final String TAG = MainActivity.class.getSimpleName();
    private ViewPager mFragViewPage;
    private List<BaseFragment> mFragmentList;
    private HomePagerAdapter mAdapter;
    private DeviceListFragment mDeviceListFragment;
    /**
     * Set only when a device event has status 3, from the low byte of the connected device's mesh
     * address; for example 0x1A05 & 0xFF gives 0x05.
     */
    private int connectMeshAddress;
    private ProgressBar mProgressBar;


    private ImageView mSetting;
    LitecrystalApplication mLitecrystalApplication;
    private RelativeLayout mRlTopTitle;

    /**
     * Devices currently shown, keyed by mesh address, and filled from the AppContext.meshDevices
     * cache or from cloud data; initNetData replaces the whole object, so code must always read
     * the field and never hold the array.
     */
    private SparseArray<DeviceBean> mDeviceSparseArray;

    /**
     * The mesh seen at the last check; switchNetwork compares its name with the current mesh to
     * detect a switch.
     */
    private Mesh mMesh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no current mesh the launcher is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK because there is no activity task to join, and then the process
        // is killed.
        if (AppContext.getMeshController().getCurrentMeshId() == -1){
            Intent intent = new Intent(LitecrystalApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LitecrystalApplication.getApp().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Log.i(TAG, "onCreate");
        StatusBarUtil.setStatusBarColor(this, this.getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        mFragmentList = new LinkedList<>();
        mFragViewPage = (ViewPager) findViewById(R.id.main_viewpager);
        mSetting = (ImageView) findViewById(R.id.enter_setting);
        mRlTopTitle = (RelativeLayout) findViewById(R.id.rl_main_top_title);

        mProgressBar = (ProgressBar) findViewById(R.id.pb_login);

        // Must run before any use of mDeviceListFragment, because this is where the fragment is
        // created.
        setCurrPage();


        mLitecrystalApplication = (LitecrystalApplication) getApplication();
        // AppContext.application is only filled when empty, so an earlier value is kept.
        if(AppContext.application == null){
            AppContext.application = mLitecrystalApplication;
        }

        // A null service instance means the application has not set up the light service yet, so
        // doInit is run here.
        if(TelinkLightService.Instance() == null){
            mLitecrystalApplication.doInit();
        }
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings only when no SettingActivity is registered in AppContext.activities under its
                // simple name, so repeated taps do not stack a second settings screen.
                if(AppContext.activities.get(SettingActivity.class.getSimpleName()) == null){
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    intent.putExtra("page_type", 0);
                    startActivity(intent);
                }
            }
        });

        // Both receivers registered here are unregistered in onDestroy; the pairs must stay
        // matched, or unregisterReceiver fails for a receiver that was never registered.
        registerReceiver();
        registerWifiReceiver();
        // Runs before the device array is created and before the current mesh is read, in the same
        // order as in switchNetwork.
        CloudSubDevList.refreshSubDevList();
        mDeviceSparseArray = new SparseArray<>();
        // Taken once here as the baseline, so the first switchNetwork in onResume does nothing
        // unless the current mesh changed in between.
        mMesh = AppContext.getMeshController().getCurrentMesh();
        // Groups and devices are reloaded only when their caches are still null, so a cache loaded
        // earlier is reused.
        if(AppContext.meshGroups == null) {
            AppContext.getMeshController().reloadGroups();
        }
        if(AppContext.meshDevices == null){
            AppContext.getMeshController().reloadDevices();
        }

        // Registered under its simple name and removed under the same name in onDestroy.
        AppContext.addActivity(this,MainActivity.class.getSimpleName());

        mRlTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceListFragment.scrollToTop();
            }
        });


    }
    private void registerWifiReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, intentFilter);

    }

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.setPriority(999);
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as 0, which matches neither STATE_OFF nor STATE_ON, so no
                // action is taken; the states in between are ignored as well.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        showToast(getString(R.string.ble_close));
                        // With Bluetooth off, initNetData may switch the list to cloud data, but
                        // only when its own conditions hold.
                        initNetData();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        showToast(getString(R.string.ble_open));
                        // The service is put in idle mode first, and autoConnect then issues fresh
                        // connect and refresh requests.
                        TelinkLightService.Instance().idleMode(true);
                        autoConnect();
                        break;
                }
            }
        }
    };

    // Wifi state changes are received but currently not acted upon.
    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiStateExtra) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();

        // Re-initialises only when there is no Bluetooth login and also no current mesh; in any
        // other case the existing setup is kept.
        if(!TelinkLightService.Instance().isLogin() && AppContext.getMeshController().getCurrentMesh() == null){
            mLitecrystalApplication.doInit();
        }
    }



    /**
     * Cloud mesh callbacks, registered on AppContext.blueMesh by autoConnect. The two that change
     * the list act only while the light service is absent or not logged in, so a Bluetooth login
     * takes priority over cloud updates.
     */
    IMeshDevListener mIMeshDevListener = new IMeshDevListener() {
        // Applies one device's data points to its shown entry; node ids with no shown entry are
        // ignored.
        @Override
        public void onDpUpdate(String nodeId, String dps) {
            dismiss();
            Log.i("test_data",nodeId + "---" + dps);

            if(TelinkLightService.Instance() == null || !TelinkLightService.Instance().isLogin()){
                // The node id is hex, so "1a" becomes address 26; a non-hex id throws
                // NumberFormatException.
                int meshAddress = Integer.parseInt(nodeId,16);
                DeviceBean deviceBean = mDeviceSparseArray.get(meshAddress);
                if (deviceBean != null){
                    JSONObject jsonObject = JSON.parseObject(dps);
                    // Key "1" holds the boolean on/off flag and key "3" the integer brightness,
                    // which is read only when the light is on; an update may carry either alone.
                    Boolean isOpen = jsonObject.getBoolean("1");
                    if (isOpen != null) {
                        deviceBean.status = isOpen ? ConnectionStatus.ON : ConnectionStatus.OFF;
                    }

                    if(deviceBean.status == ConnectionStatus.ON && jsonObject.get("3") != null){
                        // get returns an Object, so the value must be an Integer for the cast to
                        // unbox.
                        deviceBean.brightness = (int) jsonObject.get("3");
                    }
                    // As elsewhere in this file, init() is called after the fields change and
                    // before the list is told.
                    deviceBean.init();
                    // The same single-device notification, with argument 2, that onDeviceType and
                    // onOnlineStatusNotify use for updates.
                    mDeviceListFragment.notifyDataSetChanged(deviceBean,2);
                }
            }


        }

        @Override
        public void onStatusChanged(List<String> onlines, List<String> offlines) {
            if (TelinkLightService.Instance() == null || !TelinkLightService.Instance().isLogin()) {
                if (onlines != null && onlines.size() != 0) {
                    for (String onLine : onlines) {
                        // The ids in these lists are node ids in hex, as in onDpUpdate.
                        int onlineMeshAddress = Integer.parseInt(onLine,16);
                        DeviceBean deviceBean = mDeviceSparseArray.get(onlineMeshAddress);
                        if (deviceBean != null) {
                            deviceBean.status = ConnectionStatus.ON;
                            deviceBean.init();
                        }
                    }
                }

                if (offlines != null && offlines.size() != 0) {
                    for (String offLine : offlines) {
                        int offlineMeshAddress = Integer.parseInt(offLine,16);
                        DeviceBean deviceBean = mDeviceSparseArray.get(offlineMeshAddress);
                        if (deviceBean != null) {
                            deviceBean.status = ConnectionStatus.OFFLINE;
                            deviceBean.init();
                        }
                    }
                }
                // Refreshes the whole list once, after both lists are applied, even when both were
                // empty.
                mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
            }
        }

        @Override
        public void onNetworkStatusChanged(String meshId, boolean online) {
            Log.i("test_data",meshId + online);
        }

        @Override
        public void onRawDataUpdate(byte[] bytes) {
            Log.i(TAG,"byte"+ ByteHexEncoder.encode(bytes));
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is repeated on every start, while onDestroy alone removes the listener.
        addListener();
        // The enable-Bluetooth request is made only while AppContext.bluetoothPrompted is false; setting it prevents
        // repeated prompts on later starts.
        if (!AppContext.bluetoothPrompted) {
            BluetoothAdapter bluetoothAdapter = LeBluetooth.getInstance().getAdapter(
                    this);
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                AppContext.bluetoothPrompted = true;
            }
        }

        // The fragment reloads its groups on each start, so group changes made on other screens
        // appear.
        mDeviceListFragment.refreshGroup();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before autoConnect so that the connect request uses the name and password of the
        // mesh that is now current.
        switchNetwork();

        autoConnect();

        // A false AppContext.keepProgress lets onDeviceStatusChanged change the progress bar.
        AppContext.keepProgress = false;

        // After 2000 ms the login is checked again. If it is still absent and the service is not
        // in auto-connect mode, autoConnect is retried, and initNetData then loads cloud data if
        // there is still no Bluetooth login.
        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TelinkLightService.Instance().isLogin()
                        && TelinkLightService.Instance().getMode() != TelinkLightService.MODE_AUTO_CONNECT_MESH) {
                    autoConnect();
                }

                initNetData();
            }
        } ,2000);

    }

    /**
     * Builds the adapter with the device list as its only page and shows it at once without
     * animation.
     */
    private void setCurrPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mDeviceListFragment = new DeviceListFragment();
        mFragmentList.add(mDeviceListFragment);
        mAdapter = new HomePagerAdapter(fragmentManager, mFragmentList);
        mFragViewPage.setAdapter(mAdapter);
        mFragViewPage.setCurrentItem(0, false);
    }

    /**
     * Each event type registered here reaches performed; event types that are not registered never
     * arrive there.
     */
    private void addListener(){
        mLitecrystalApplication.addEventListener("com.telink.bluetooth.light.GET_DEVICE_TYPE",this);
        mLitecrystalApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN",this);
        mLitecrystalApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mLitecrystalApplication.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        mLitecrystalApplication.addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);
        mLitecrystalApplication.addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE", this);
        mLitecrystalApplication.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        mLitecrystalApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT",this);
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatches on the event type string and casts the event to the class that each handler
        // expects.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                this.onOnlineStatusNotify((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                this.onMeshOffline();
                break;

            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshError((MeshErrorEvent) event);
                break;

            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                this.onServiceConnected((ServiceEvent) event);
                break;

            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                this.onServiceDisconnected((ServiceEvent) event);
            case "com.telink.bluetooth.light.GET_DEVICE_TYPE":
                onDeviceType((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_GET_FIRMWARE":
                onDeviceFirmware((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                break;
        }
    }

    private void onDeviceFirmware(NotificationEvent event) {
        NotificationInfo info = event.getNotificationInfo();
        // Masking keeps the low 8 bits as an unsigned value, so a src byte of -1 becomes 255.
        int address = info.src & 0xFF;
        byte[] param = info.params;
    }

    /**
     * 自动重连
     */
    private void autoConnect() {
        // Does nothing until the light service exists, or when the mesh controller reports no mesh
        // set.
        if (TelinkLightService.Instance() != null) {
            if (AppContext.blueMesh != null){
                // Unregisters first and then registers mIMeshDevListener on the current cloud
                // instance, which after a mesh switch is the new instance created in
                // switchNetwork.
                AppContext.blueMesh.unRegisterMeshDevListener();
                AppContext.blueMesh.registerMeshDevListener(mIMeshDevListener);
            }
            if (!AppContext.getMeshController().isMeshUnset()) {

                // Mode 8 skips a new autoConnect, but refreshNotify still runs.
                if (TelinkLightService.Instance().getMode() != TelinkLightService.MODE_AUTO_CONNECT_MESH) {
                    // Parameters come from the current mesh's name and password, with up to 7
                    // retries and automatic retry turned on.
                    final ConnectParams connectParams = ConnectParamsFactory.create();
                    connectParams.setMeshName(AppContext.getMeshController().getCurrentMesh().name);
                    connectParams.setMeshPassword(AppContext.getMeshController().getCurrentMesh().password);
                    connectParams.setMaxRetry(7);
                    connectParams.setAutoRetry(true);
                    TelinkLightService.Instance().autoConnect(connectParams);
                }
                refreshNotify();
            }
        }
    }

    /**
     * Asks the service to refresh device notifications, with a repeat count of 2 and an interval
     * of 2000; onDestroy switches this refresh off again.
     */
    public void refreshNotify() {

        Logger.infoWithTag(TAG, "自动刷新模式");
        RefreshNotifyParams refreshNotifyParams = ConnectParamsFactory.createRefreshNotify();
        refreshNotifyParams.setRepeatCount(2);

        refreshNotifyParams.setInterval(2000);

        TelinkLightService.Instance().autoRefreshNotify(refreshNotifyParams);
    }

    /**
     * Acts on status codes 0, 3 and 4 and ignores all others. Codes 0 and 3 change the progress
     * bar only while AppContext.keepProgress is false.
     */
    private void onDeviceStatusChanged(DeviceEvent event){
        DeviceInfo deviceInfo = event.getArgs();

        switch (deviceInfo.status){
            case 0:
                if(!AppContext.keepProgress){
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if(!AppContext.keepProgress){
                    connectMeshAddress = mLitecrystalApplication.getConnectDevice().meshAddress & 0xFF;
                    // After the current time is sent, the shown list is emptied so that later
                    // online-status notifications rebuild it from scratch.
                    DeviceCommander.sendCurrentTime();

                    if (mDeviceSparseArray != null && mDeviceSparseArray.size() != 0){
                        mDeviceSparseArray.clear();
                    }

                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:
                // Clears the local list first, then tells the mesh controller that the mesh is
                // offline.
                onMeshOffline();
                AppContext.getMeshController().onMeshOffline();
                if(AppContext.keepProgress){
                }
                break;
        }
    }

    private void switchNetwork(){
        // Switches are found by comparing mesh names only, so a different mesh with the same name
        // is not treated as a switch.
        if (!AppContext.getMeshController().getCurrentMesh().name.equals(mMesh.name)){
            mMesh = AppContext.getMeshController().getCurrentMesh();

            if(AppUtils.isCloudMesh()){
                // A cloud mesh needs a fresh instance for its netId before its sub-device list is
                // refreshed; autoConnect later registers the listener on this new instance.
                AppContext.blueMesh = TuyaBlueMesh.
                        newBlueMeshInstance(AppContext.getMeshController().getCurrentMesh().netId);
                CloudSubDevList.refreshSubDevList();
            }

            if (mDeviceSparseArray != null){
                mDeviceSparseArray.clear();
            }
            mDeviceListFragment.refreshGroup();
            // The list is notified with the now-empty array, so no lamps from the old mesh stay on
            // screen.
            mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
        }
    }

    private void onDeviceType(NotificationEvent event){

        // Holds the activity's monitor, the same lock as the synchronized onOnlineStatusNotify, so
        // type answers and status updates never change the array at the same time.
        synchronized (this) {
            synchronized (this) {
                // DeviceTypeUpdater.update returns the device the answer belongs to, or null; a
                // null result skips the refresh but still goes on to ask the next untyped device.
                DeviceBean deviceBean = DeviceTypeUpdater.update(event.getNotificationInfo());
                if (deviceBean != null) {
                    // The list shows its own copy of a stored lamp: the copy takes the answered type and name.
                    DeviceBean shown = mDeviceSparseArray.get(deviceBean.meshAddress);
                    if (shown != null) {
                        shown.type = deviceBean.type;
                        shown.name = deviceBean.name;
                        shown.init();
                        deviceBean = shown;
                    }
                    mDeviceListFragment.notifyDataSetChanged(deviceBean, 2);
                }
                // Each answer triggers the next query, so lamps are typed one at a time. With
                // addresses 1, 2 and 3 all untyped, the answer for 1 leads to a query to 2, the
                // answer for 2 to a query to 3, and after 3 the search returns -1 and the chain
                // stops.
                int unTypedAddress = findUntypedDevice();
                if (unTypedAddress != -1) {
                    DeviceCommander.sendCtrlEa(unTypedAddress);
                }
            }
        }

    }

    /**
     * Returns the mesh address of the first device whose type is still the
     * placeholder 41215, or -1 if every device has a type.
     */
    private int findUntypedDevice(){

        // SparseArray keeps its keys in ascending order, so the lowest untyped mesh address is
        // returned first.
        for (int x = 0; x < mDeviceSparseArray.size(); x++) {
            if(mDeviceSparseArray.valueAt(x).type == 41215){
                return mDeviceSparseArray.valueAt(x).meshAddress;
            }
        }
        return -1;
    }

    /**
     * Each status entry takes one of five paths: deleted devices are dropped; unseen devices with
     * a nonzero status are added; unseen devices with status 0 are only marked offline in the
     * cache; known devices with a nonzero status are updated; and known devices with status 0 are
     * removed.
     */
    private synchronized void onOnlineStatusNotify(NotificationEvent event){

        List<MeshStatusBean.MeshStatus> notificationInfoList = (List<MeshStatusBean.MeshStatus>) event.getNotificationList();

        if(notificationInfoList != null && notificationInfoList.size() > 0){
            for(MeshStatusBean.MeshStatus notificationInfo : notificationInfoList){
                int meshAddress = notificationInfo.meshAddress;
                int status = notificationInfo.status;
                int brightness = notificationInfo.brightness;
                int version = notificationInfo.extraData;
                Log.i("BLE_Status","meshAddress"+notificationInfo.meshAddress);
                ConnectionStatus connectionStatus = notificationInfo.connectionStatus;

                // Devices flagged by this check are dropped from the list and handed to
                // kickDeletedDevice(meshAddress) instead of being shown.
                if(AppContext.getMeshController().isDeletedDevice(meshAddress)){
                    mDeviceSparseArray.remove(meshAddress);
                    AppContext.getMeshController().kickDeletedDevice(meshAddress);

                    if(mDeviceListFragment != null){
                        mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                    }
                    continue;
                }

                DeviceBean deviceBean = mDeviceSparseArray.get(meshAddress);

                if (deviceBean == null){

                    // A nonzero status counts as a device that is present; status 0 leads to the
                    // offline paths below.
                    if(status != 0) {
                        deviceBean = new DeviceBean();
                        deviceBean.meshAddress = meshAddress;
                        deviceBean.status = connectionStatus;
                        deviceBean.rawStatus = status;
                        deviceBean.brightness = brightness;
                        // These defaults hold until the cache supplies values; address 5, for
                        // example, gets the name "light-5" and type 41215.
                        deviceBean.type = 41215;
                        deviceBean.name = "light-" + meshAddress;
                        DeviceBean cachedDevice = AppContext.meshDevices.get(meshAddress);
                        if (cachedDevice != null){
                            deviceBean.type = cachedDevice.type;
                            deviceBean.name = cachedDevice.name;
                        }else{
                            // When AppUtils.isCloudMesh() is true, a device that is not cached is skipped and no
                            // new entry is created for it.
                            if(AppUtils.isCloudMesh()){
                                continue;
                            }
                            // A device that is new to a non-cloud mesh is added to the cache and
                            // to the device table with type 41215, so later notifications find it
                            // cached.
                            deviceBean.alarms = new SparseArray<>();
                            deviceBean.dayNight = new DayNightConfig();
                            AppContext.meshDevices.put(meshAddress, deviceBean);
                            AppContext.getDeviceTable().insertDevice(deviceBean.name,String.valueOf(meshAddress),"","",0,0,0,0,0,String.valueOf(41215),"",brightness,"0.0","","","","");
                        }
                        // Only a device still at type 41215 is queried; its answer arrives as
                        // GET_DEVICE_TYPE and is handled by onDeviceType.
                        if (deviceBean.type == 41215) {
                            DeviceCommander.sendCtrlEa(meshAddress);
                        }

                        deviceBean.init();
                        mDeviceSparseArray.put(meshAddress, deviceBean);

                        if (mDeviceListFragment != null) {
                            mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                        }
                    }else{

                        // Only the cache entry is changed here, since the device is not in the
                        // shown array; nothing happens when the device is not cached either.
                        if (AppContext.meshDevices.get(meshAddress) != null){
                            AppContext.meshDevices.get(meshAddress).status = ConnectionStatus.OFFLINE;
                            mDeviceSparseArray.remove(meshAddress);

                            if(mDeviceListFragment != null){
                                mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                            }
                        }
                    }

                }else {

                    if (status != 0) {

                        // Status and brightness change even for an uncached device, but the list
                        // is told only on the cached path below.
                        deviceBean.status = connectionStatus;
                        deviceBean.brightness = brightness;

                        // Updates to name, type and the online flag, and the list refresh, happen only
                        // for devices present in the cache.
                        if (AppContext.meshDevices.get(meshAddress) != null) {
                            AppContext.meshDevices.get(meshAddress).status = connectionStatus;
                            if (AppContext.meshDevices.get(meshAddress) != null) {
                                deviceBean.name = AppContext.meshDevices.get(meshAddress).name;
                                deviceBean.type = AppContext.meshDevices.get(meshAddress).type;
                                deviceBean.online = AppContext.meshDevices.get(meshAddress).online;

                            }

                            if (deviceBean.type == 41215) {
                                DeviceCommander.sendCtrlEa(meshAddress);
                            }

                            deviceBean.init();

                            if (mDeviceListFragment != null) {
                                mDeviceListFragment.notifyDataSetChanged(deviceBean, 2);
                            }
                        }

                    } else {
                        // Removal and the single-device notification with argument 3 happen only
                        // when the device is in the cache; otherwise the shown entry stays.
                        if (AppContext.meshDevices.get(meshAddress) != null) {
                            AppContext.meshDevices.get(meshAddress).status = ConnectionStatus.OFFLINE;
                            mDeviceSparseArray.remove(meshAddress);

                            if(mDeviceListFragment != null){
                                mDeviceListFragment.notifyDataSetChanged(deviceBean,3);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A connected service starts a new auto-connect, which also registers the cloud listener
     * again.
     */
    private void onServiceConnected(ServiceEvent event){
        autoConnect();
    }

    private void onServiceDisconnected(ServiceEvent event){

    }

    /**
     * Reached both from the EVENT_OFFLINE event and from device status 4.
     */
    private void onMeshOffline(){
        mDeviceSparseArray.clear();
        // Every cached device has its online flag cleared, but cached entries are kept for the next
        // login.
        for (int p = 0; p < AppContext.meshDevices.size(); p++) {
            AppContext.meshDevices.valueAt(p).online = false;
        }
        mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
    }

    private void onMeshError(MeshErrorEvent event){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The current mesh name is handed to PrefsStore.setMeshAccount before the receivers and listeners are released.
        PrefsStore.setMeshAccount(AppContext.getMeshController().getCurrentMesh().name);

        // Matches the two registrations made in onCreate.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mWifiReceiver);

        if (AppContext.blueMesh != null){
            AppContext.blueMesh.unRegisterMeshDevListener();
        }

        DatabaseManager.getInstance().close();
        // Passing false and no parameters turns off the automatic refresh that refreshNotify
        // started.
        TelinkLightService.Instance().autoRefreshNotify(false, null);
        // Removes this activity from every event type that addListener registered.
        mLitecrystalApplication.removeEventListener(this);

        AppContext.removeActivity(MainActivity.class.getSimpleName());
    }

    /**
     * Called when Bluetooth is turned off, and 2000 ms after each resume.
     */
    public void initNetData() {

        // The list is rebuilt from network data only when AppUtils.isCloudMesh() holds, there is no Bluetooth
        // login, and a cloud mesh instance exists.
        if(AppUtils.isCloudMesh()
                && (TelinkLightService.Instance() == null || !TelinkLightService.Instance().isLogin() )
                && AppContext.blueMesh != null){

            if (mDeviceSparseArray != null){
                mDeviceSparseArray.clear();
            }

            if(mDeviceListFragment != null){
                // The fragment drops its own data before the array is refilled, so no old entries
                // stay beside the new ones.
                mDeviceListFragment.clearCurrData();
            }

            // The array returned by CloudSubDevList.fillDevices replaces the field, so callers must not keep
            // the old reference.
            mDeviceSparseArray = CloudSubDevList.fillDevices(mDeviceSparseArray);
            mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
        }
    }

}
