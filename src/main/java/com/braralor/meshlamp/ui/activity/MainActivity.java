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
import com.tuya.smart.common.kq;
import com.tuya.smart.common.ks;
import com.tuya.smart.common.kt;
import com.tuya.smart.common.ku;
import com.tuya.smart.common.la;
import com.tuya.smart.common.lb;
import com.tuya.smart.common.lg;
import com.tuya.smart.common.lh;
import com.tuya.smart.common.qh;
import com.tuya.smart.common.qo;
import com.tuya.smart.common.qp;
import com.tuya.smart.common.qs;
import com.tuya.smart.common.qt;
import com.tuya.smart.common.qu;
import com.tuya.smart.common.ri;
import com.tuya.smart.common.rq;
import com.tuya.smart.common.rr;
import com.tuya.smart.common.rv;
import com.tuya.smart.common.rz;
import com.tuya.smart.common.sb;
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

public class MainActivity extends BaseActivity implements EventListener<String> {
    private static final String TAG = MainActivity.class.getSimpleName();
    private ViewPager mFragViewPage;
    private List<BaseFragment> mFragmentList;
    private HomePagerAdapter mAdapter;
    private DeviceListFragment mDeviceListFragment;
    private int connectMeshAddress;
    private ProgressBar mProgressBar;


    private ImageView mSetting;
    LitecrystalApplication mLitecrystalApplication;
    private RelativeLayout mRlTopTitle;

    private SparseArray<qu> mDeviceSparseArray;

    private Mesh mMesh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A value of -1 sends the user to LauncherActivity and kills this process, so this check
        // runs before super.onCreate and before any view or mesh state is set up.
        if (qs.i().m() == -1){
            Intent intent = new Intent(LitecrystalApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LitecrystalApplication.getApp().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Log.i(TAG, "onCreate");
        rr.a(this, this.getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        mFragmentList = new LinkedList<>();
        mFragViewPage = (ViewPager) findViewById(R.id.main_viewpager);
        mSetting = (ImageView) findViewById(R.id.enter_setting);
        mRlTopTitle = (RelativeLayout) findViewById(R.id.rl_main_top_title);

        mProgressBar = (ProgressBar) findViewById(R.id.pb_login);

        setCurrPage();


        mLitecrystalApplication = (LitecrystalApplication) getApplication();
        // Fills the shared application reference only when it is still empty, so an existing value
        // is never replaced.
        if(qs.g == null){
            qs.g = mLitecrystalApplication;
        }

        // Initialises the application only when the light service instance does not exist yet, for
        // example after the process was restarted.
        if(TelinkLightService.Instance() == null){
            mLitecrystalApplication.doInit();
        }
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings only when no SettingActivity is registered in qs.v under its
                // simple name, so repeated taps do not stack a second settings screen.
                if(qs.v.get(SettingActivity.class.getSimpleName()) == null){
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    intent.putExtra("page_type", 0);
                    startActivity(intent);
                }
            }
        });

        registerReceiver();
        registerWifiReceiver();
        // Runs before the device array is created and before the current mesh is read, in the same
        // order as in mSwitchNetwork.
        qp.a();
        mDeviceSparseArray = new SparseArray<>();
        mMesh = qs.i().j();
        // The two caches are built only when still null, so an earlier instance keeps its data.
        if(qs.k == null) {
            qs.i().h();
        }
        if(qs.i == null){
            qs.i().g();
        }

        // Registers this activity under its simple name; onDestroy removes the same key.
        qs.a(this,MainActivity.class.getSimpleName());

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

    /**
     * Priority 999 places this receiver ahead of lower-priority receivers for ordered broadcasts
     * of this action.
     */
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
                // A missing extra yields 0, which matches neither case below, so such broadcasts
                // are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        showToast(getString(R.string.ble_close));
                        // With Bluetooth off, the device list is rebuilt from the network data
                        // instead.
                        initNetData();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        showToast(getString(R.string.ble_open));
                        // The service is put into idle mode before reconnecting, once Bluetooth is
                        // back on.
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

        // Initialises again only when the service is not logged in and no current mesh is set.
        if(!TelinkLightService.Instance().isLogin() && qs.i().j() == null){
            mLitecrystalApplication.doInit();
        }
    }



    IMeshDevListener mIMeshDevListener = new IMeshDevListener() {
        @Override
        public void onDpUpdate(String s, String s1) {
            dismiss();
            Log.i("test_data",s + "---" + s1);

            // Cloud updates are applied only while there is no Bluetooth login, so a live mesh
            // connection takes precedence over network data.
            if(TelinkLightService.Instance() == null || !TelinkLightService.Instance().isLogin()){
                // The node id is read as hexadecimal here, so "1a" maps to mesh address 26.
                int meshAddress = Integer.parseInt(s,16);
                qu deviceBean = mDeviceSparseArray.get(meshAddress);
                if (deviceBean != null){
                    JSONObject jsonObject = JSON.parseObject(s1);
                    // Key "1" is expected to hold a boolean on/off flag, and key "3" an integer
                    // that is read only when the light is on.
                    boolean isOpen = (boolean) jsonObject.get("1");
                    deviceBean.e = isOpen ? ConnectionStatus.ON : ConnectionStatus.OFF;

                    if(isOpen){
                        deviceBean.b = (int) jsonObject.get("3");
                    }
                    deviceBean.a();
                    // Mode 2 refreshes a single device entry, while the SparseArray overload
                    // refreshes the whole list.
                    mDeviceListFragment.notifyDataSetChanged(deviceBean,2);
                }
            }


        }

        @Override
        public void onStatusChanged(List<String> onlines, List<String> offlines) {
            if (TelinkLightService.Instance() == null || !TelinkLightService.Instance().isLogin()) {
                if (onlines != null && onlines.size() != 0) {
                    for (String onLine : onlines) {
                        // The ids in these lists are read as decimal, so "26" maps to mesh address
                        // 26.
                        int onlineMeshAddress = Integer.parseInt(onLine);
                        qu deviceBean = mDeviceSparseArray.get(onlineMeshAddress);
                        if (deviceBean != null) {
                            deviceBean.e = ConnectionStatus.ON;
                            deviceBean.a();
                        }
                    }
                }

                if (offlines != null && offlines.size() != 0) {
                    for (String offLine : offlines) {
                        int offlineMeshAddress = Integer.parseInt(offLine);
                        qu deviceBean = mDeviceSparseArray.get(offlineMeshAddress);
                        if (deviceBean != null) {
                            deviceBean.e = ConnectionStatus.OFFLINE;
                            deviceBean.a();
                        }
                    }
                }
                // The list is refreshed once after both loops, not once per device.
                mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
            }
        }

        @Override
        public void onNetworkStatusChanged(String meshId, boolean online) {
            Log.i("test_data",meshId + online);
        }

        @Override
        public void onRawDataUpdate(byte[] bytes) {
            Log.i(TAG,"byte"+ ri.a(bytes));
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        addListener();
        // The enable-Bluetooth request is made only while qs.w is false; setting it prevents
        // repeated prompts on later starts.
        if (!qs.w) {
            BluetoothAdapter mBluetoothAdapter = LeBluetooth.a().b(
                    this);
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                qs.w = true;
            }
        }

        // This relies on setCurrPage having created mDeviceListFragment in onCreate.
        mDeviceListFragment.refreshGroup();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The network is switched first, so autoConnect uses the mesh that is now selected.
        mSwitchNetwork();

        autoConnect();

        // A false qs.e lets onDeviceStatusChanged change the progress bar.
        qs.e = false;

        // After 2000 ms, connection is retried unless the service is logged in or in mode 8, and
        // the list is then filled from network data when there is still no login.
        qs.d.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TelinkLightService.Instance().isLogin()
                        && TelinkLightService.Instance().getMode() != 8) {
                    autoConnect();
                }

                initNetData();
            }
        } ,2000);

    }

    private void setCurrPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mDeviceListFragment = new DeviceListFragment();
        mFragmentList.add(mDeviceListFragment);
        mAdapter = new HomePagerAdapter(fragmentManager, mFragmentList);
        mFragViewPage.setAdapter(mAdapter);
        mFragViewPage.setCurrentItem(0, false);
    }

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
        // Only events registered in addListener reach this method.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                this.onOnlineStatusNotify((kt) event);
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((kq) event);
                break;
            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                this.onMeshOffline();
                break;

            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshError((ks) event);
                break;

            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                this.onServiceConnected((ku) event);
                break;

            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                this.onServiceDisconnected((ku) event);
            case "com.telink.bluetooth.light.GET_DEVICE_TYPE":
                onDeviceType((kt) event);
                break;
            case "com.telink.bluetooth.light.EVENT_GET_FIRMWARE":
                onDeviceFirmware((kt) event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                break;
        }
    }

    private void onDeviceFirmware(kt event) {
        NotificationInfo info = event.a();
        // Masking keeps the low 8 bits, so a source of 0x1FF becomes address 255.
        int address = info.src & 0xFF;
        byte[] param = info.params;
    }

    /**
     * 自动重连
     */
    private void autoConnect() {
        if (TelinkLightService.Instance() != null) {
            if (qs.c != null){
                qs.c.unRegisterMeshDevListener();
                qs.c.registerMeshDevListener(mIMeshDevListener);
            }
            // Connection and notify refresh start only when this check on the current mesh returns
            // false.
            if (!qs.i().k()) {

                // Mode 8 skips a new autoConnect, but ReFreshNotify still runs.
                if (TelinkLightService.Instance().getMode() != 8) {
                    final la connectParams = lh.d();
                    // The login uses the current mesh name and password.
                    connectParams.a(qs.i().j().name);
                    connectParams.b(qs.i().j().password);
                    connectParams.a(7);
                    connectParams.a(true);
                    TelinkLightService.Instance().autoConnect(connectParams);
                }
                ReFreshNotify();
            }
        }
    }

    public void ReFreshNotify() {

        rz.a(TAG, "自动刷新模式");
        lb refreshNotifyParams = lh.e();
        refreshNotifyParams.a(2);

        // Notifications refresh every 2000 ms.
        refreshNotifyParams.b(2000);

        TelinkLightService.Instance().autoRefreshNotify(refreshNotifyParams);
    }

    private void onDeviceStatusChanged(kq event){
        DeviceInfo deviceInfo = event.a();

        // Status 0 shows the progress bar, status 3 hides it and resets the device list, and
        // status 4 treats the mesh as offline.
        switch (deviceInfo.status){
            case 0:
                if(!qs.e){
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if(!qs.e){
                    // Only the low byte of the connected device's mesh address is kept, so 0x0102
                    // becomes 2.
                    connectMeshAddress = mLitecrystalApplication.getConnectDevice().meshAddress & 0xFF;
                    sb.a();

                    // The list is cleared on login so that online-status notifications rebuild it
                    // from scratch.
                    if (mDeviceSparseArray != null && mDeviceSparseArray.size() != 0){
                        mDeviceSparseArray.clear();
                    }

                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:
                onMeshOffline();
                qs.i().a();
                if(qs.e){
                }
                break;
        }
    }

    private void mSwitchNetwork(){
        // A mesh change is detected by name alone; when the name differs, the list and the cloud
        // mesh instance are rebuilt.
        if (!qs.i().j().name.equals(mMesh.name)){
            mMesh = qs.i().j();

            if(rv.b()){
                qs.c = TuyaBlueMesh.
                        newBlueMeshInstance(qs.i().j().netId);
                qp.a();
            }

            if (mDeviceSparseArray != null){
                mDeviceSparseArray.clear();
            }
            mDeviceListFragment.refreshGroup();
            mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
        }
    }

    private void onDeviceType(kt event){

        synchronized (this) {
            synchronized (this) {
                qu deviceBean = qo.a(event.a());
                if (deviceBean != null) {
                    mDeviceListFragment.notifyDataSetChanged(deviceBean, 2);
                }
                // Another device still carrying the placeholder type is queried next, so types are
                // fetched one device at a time.
                int unTypedAddress = hasAllType();
                if (unTypedAddress != -1) {
                    sb.g(unTypedAddress);
                }
            }
        }

    }

    /**
     * Returns the mesh address of the first device whose type is still the
     * placeholder 41215, or -1 if every device has a type.
     */
    private int hasAllType(){

        // Scans in key order, so the device with the lowest untyped address is returned first.
        for (int x = 0; x < mDeviceSparseArray.size(); x++) {
            if(mDeviceSparseArray.valueAt(x).f == 41215){
                return mDeviceSparseArray.valueAt(x).a;
            }
        }
        return -1;
    }

    private synchronized void onOnlineStatusNotify(kt event){

        List<lg.a> notificationInfoList = (List<lg.a>) event.b();

        if(notificationInfoList != null && notificationInfoList.size() > 0){
            for(lg.a notificationInfo : notificationInfoList){
                int meshAddress = notificationInfo.a;
                int status = notificationInfo.b;
                int brightness = notificationInfo.c;
                int version = notificationInfo.d;
                Log.i("BLE_Status","meshAddress"+notificationInfo.a);
                ConnectionStatus connectionStatus = notificationInfo.e;

                // Devices flagged by this check are dropped from the list and handed to
                // c(meshAddress) instead of being shown.
                if(qs.i().b(meshAddress)){
                    mDeviceSparseArray.remove(meshAddress);
                    qs.i().c(meshAddress);

                    if(mDeviceListFragment != null){
                        mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                    }
                    continue;
                }

                // In the branches below, status 0 is treated as offline.
                qu deviceBean = mDeviceSparseArray.get(meshAddress);

                if (deviceBean == null){

                    // A new entry is created only for a device that is reporting a non-zero
                    // status.
                    if(status != 0) {
                        deviceBean = new qu();
                        deviceBean.a = meshAddress;
                        deviceBean.e = connectionStatus;
                        deviceBean.h = status;
                        deviceBean.b = brightness;
                        deviceBean.f = 41215;
                        deviceBean.d = "light-" + meshAddress;
                        qu mDeviceBean = qs.i.get(meshAddress);
                        // Type and name are taken from the cached entry when one exists, replacing
                        // the placeholder type and the default name "light-<address>".
                        if (mDeviceBean != null){
                            deviceBean.f = mDeviceBean.f;
                            deviceBean.d = mDeviceBean.d;
                        }else{
                            // When rv.b() is true, a device that is not cached is skipped and no
                            // new entry is created for it.
                            if(rv.b()){
                                continue;
                            }
                            deviceBean.l = new SparseArray<>();
                            deviceBean.k = new qt();
                            qs.i.put(meshAddress, deviceBean);
                            // The new device is also recorded with placeholder type 41215 and its
                            // current brightness.
                            qs.c().a(deviceBean.d,String.valueOf(meshAddress),"","",0,0,0,0,0,String.valueOf(41215),"",brightness,"0.0","","","","");
                        }
                        if (deviceBean.f == 41215) {
                            // A device whose type is still unknown triggers a type query, and the
                            // answer comes back through GET_DEVICE_TYPE.
                            sb.g(meshAddress);
                        }

                        deviceBean.a();
                        mDeviceSparseArray.put(meshAddress, deviceBean);

                        if (mDeviceListFragment != null) {
                            mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                        }
                    }else{

                        // An offline device that was never listed is only marked offline in the
                        // cache.
                        if (qs.i.get(meshAddress) != null){
                            qs.i.get(meshAddress).e = ConnectionStatus.OFFLINE;
                            mDeviceSparseArray.remove(meshAddress);

                            if(mDeviceListFragment != null){
                                mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
                            }
                        }
                    }

                }else {

                    if (status != 0) {

                        deviceBean.e = connectionStatus;
                        deviceBean.b = brightness;

                        // Updates to name, type and the g field, and the list refresh, happen only
                        // for devices present in the cache.
                        if (qs.i.get(meshAddress) != null) {
                            qs.i.get(meshAddress).e = connectionStatus;
                            if (qs.i.get(meshAddress) != null) {
                                deviceBean.d = qs.i.get(meshAddress).d;
                                deviceBean.f = qs.i.get(meshAddress).f;
                                deviceBean.g = qs.i.get(meshAddress).g;

                            }

                            if (deviceBean.f == 41215) {
                                sb.g(meshAddress);
                            }

                            deviceBean.a();

                            if (mDeviceListFragment != null) {
                                mDeviceListFragment.notifyDataSetChanged(deviceBean, 2);
                            }
                        }

                    } else {
                        if (qs.i.get(meshAddress) != null) {
                            qs.i.get(meshAddress).e = ConnectionStatus.OFFLINE;
                            mDeviceSparseArray.remove(meshAddress);

                            if(mDeviceListFragment != null){
                                // Mode 3 refreshes the list for a removed entry.
                                mDeviceListFragment.notifyDataSetChanged(deviceBean,3);
                            }
                        }
                    }
                }
            }
        }
    }

    private void onServiceConnected(ku event){
        autoConnect();
    }

    private void onServiceDisconnected(ku event){

    }

    private void onMeshOffline(){
        mDeviceSparseArray.clear();
        // Every cached device has its g flag cleared, but cached entries are kept for the next
        // login.
        for (int p = 0; p < qs.i.size(); p++) {
            qs.i.valueAt(p).g = false;
        }
        mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
    }

    private void onMeshError(ks event){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The current mesh name is handed to rq.h before the receivers and listeners are released.
        rq.h(qs.i().j().name);

        unregisterReceiver(mReceiver);
        unregisterReceiver(mWifiReceiver);

        if (qs.c != null){
            qs.c.unRegisterMeshDevListener();
        }

        qh.a().c();
        // Automatic notify refresh is stopped so that it does not outlive this screen.
        TelinkLightService.Instance().autoRefreshNotify(false, null);
        mLitecrystalApplication.removeEventListener(this);

        qs.a(MainActivity.class.getSimpleName());
    }

    public void initNetData() {

        // The list is rebuilt from network data only when rv.b() holds, there is no Bluetooth
        // login, and a cloud mesh instance exists.
        if(rv.b()
                && (TelinkLightService.Instance() == null || !TelinkLightService.Instance().isLogin() )
                && qs.c != null){

            if (mDeviceSparseArray != null){
                mDeviceSparseArray.clear();
            }

            if(mDeviceListFragment != null){
                mDeviceListFragment.clearCurrData();
            }

            // The array returned by qp.a replaces the field, so callers must not keep the old
            // reference.
            mDeviceSparseArray = qp.a(mDeviceSparseArray);
            mDeviceListFragment.notifyDataSetChanged(mDeviceSparseArray);
        }
    }

}
