/*
 * Configures the mesh device whose address arrives in the activity intent onto the phone's current
 * Wi-Fi network, and can also delete that device. On creation it subscribes to firmware
 * notifications, sends the device a control command and registers a Wi-Fi state receiver that
 * keeps the SSID label current. The start button fetches a mesh token and then picks one of two
 * activation paths by mCurrDevVersion, which the firmware notification handler fills in. Versions
 * below 0.7 use an EZ-mode multi activator. Other versions send a Wi-Fi packet to the device over
 * the mesh and start a mesh activator. A task run through ThreadPoolHelper moves the progress bar.
 * The activator callbacks move the bar forward, cancel that task, and on success store a
 * GatewayBean in the current mesh and persist it. The start button's text is the state of an
 * attempt: start or retry, configuring, then success.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.utils.WiFiUtil;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.common.GatewayBean;
import com.tuya.smart.common.BlueMeshHelper;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.ByteHexEncoder;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.sdk.TuyaActivator;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshActivatorListener;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshActivator;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.tuya.smart.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.NewCustomSeekBar;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Serves as the click listener for the config, change-SSID and back views, and as the listener for
 * the firmware event. The progress fields are shared between the pool task and main-thread
 * callbacks.
 */
public class MeshNetWorkDeviceFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    private static final String TAG = MeshNetWorkDeviceFragment.class.getSimpleName();
    private Button mChangeSSID;
    private Button mBtnStartConfig;
    private EditText mCurrWifiPassword;
    private LinearLayout mBackView;
    /**
     * Read from the "mCurrMeshAddress" intent extra, defaulting to 0. It is the key into
     * AppContext.meshDevices, the device table and the mesh controller, and it filters firmware
     * notifications.
     */
    private int mDeviceMeshAddress;
    private TextView mCurrentWifiSSID;
    /**
     * Only one of the two activators is started per attempt. Both are null-checked wherever they
     * are stopped.
     */
    private ITuyaActivator mITuyaActivator;
    private ITuyaBlueMeshActivator mMeshActivator;
    /**
     * Shows mCurrPosition, from 0 to 100, plus a success or failure text at the end of an attempt.
     */
    private NewCustomSeekBar mCustomSeekBar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.frag_mesh_network_dev_ctrl, null);
        mCurrentWifiSSID = (TextView) view.findViewById(R.id.current_network_ssid);//当前SSID
        mChangeSSID = (Button) view.findViewById(R.id.change_current_wifi); //更换其他SSID
        mCurrWifiPassword = (EditText) view.findViewById(R.id.current_network_password);//当前网络密码
        mBtnStartConfig = (Button) view.findViewById(R.id.begin_config);//开始配置
        mBackView = (LinearLayout) view.findViewById(R.id.ll_back_view);//返回
        mCustomSeekBar = (NewCustomSeekBar) view.findViewById(R.id.config_gateway_progress);//进度条
        TextView mTvDelDev = (TextView) view.findViewById(R.id.tv_del_dev);//删除设备
        mDeviceMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0);//获取传递过来的数据
        //注册事件(查询设备固件)
        ((LitecrystalApplication) getActivity().getApplication()).addEventListener(NotificationEvent.GET_FIRMWARE, this);
        //设置监听事件
        mBtnStartConfig.setOnClickListener(this);
        mChangeSSID.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mTvDelDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a cloud mesh the device is only removed locally. Otherwise it must have a
                // cloud devId, and the local delete runs only after the cloud removal succeeds.
                if (!AppUtils.isCloudMesh()) {
                    localDeleteDev(false);
                } else {
                    // netId is the device's cloud id. When it is empty nothing is removed anywhere
                    // and only a toast is shown.
                    if (TextUtils.isEmpty(AppContext.meshDevices.get(mDeviceMeshAddress).netId)) {
                        showToast(getString(R.string.unknow));
                    } else {
                        showDialog(getActivity());
                        // The dialog is shown before the asynchronous removal starts. Each
                        // callback dismisses it.
                        AppContext.blueMesh.removeMeshSubDev(AppContext.meshDevices.get(mDeviceMeshAddress).netId, new IResultCallback() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                showToast(errorMsg);
                                dismiss();
                            }

                            @Override
                            public void onSuccess() {
                                dismiss();
                                showToast(getString(R.string.success));
                                // Passing true makes localDeleteDev close the activities at once,
                                // because the cloud call has already completed.
                                localDeleteDev(true);
                            }
                        });
                    }
                }
            }
        });

        DeviceCommander.sendCtrlC7(mDeviceMeshAddress);
        // Paired with unRegisterWifiReceiver in onDestroy.
        registerWifiReceiver();
        return view;
    }

    /**
     * Deletes the device from the local table, keyed by the mesh address as a string, then from
     * meshDevices and the mesh controller, and sends a status request. It then finishes every
     * tracked activity except MainActivity. With isRemote false, that happens 2000 ms later on the
     * main handler, and the dialog stays up until then.
     */
    private void localDeleteDev(boolean isRemote) {
        showDialog(getActivity());

        // A return of -1 from deleteDevice means the stored row was not removed. In that case the
        // in-memory lists are left as they are.
        if (AppContext.getDeviceTable().deleteDevice(Integer.toString(mDeviceMeshAddress)) == -1) {
            dismiss();
            showToast(getString(R.string.delete_fail));
        } else {
            AppContext.meshDevices.remove(mDeviceMeshAddress);
            DeviceCommander.sendRequestStatus(mDeviceMeshAddress);
            AppContext.getMeshController().removeDevice(mDeviceMeshAddress);
            if (isRemote) {
                dismiss();

                // AppContext.activities is keyed by simple class name, so MainActivity is matched
                // by name and stays open as the screen to return to.
                for (Map.Entry<String, BaseActivity> activityEntry : AppContext.activities.entrySet()) {
                    if (!activityEntry.getKey().equals(MainActivity.class.getSimpleName())) {
                        activityEntry.getValue().finish();
                    }
                }
            } else {

                // The local-only path waits 2000 ms before closing the dialog and the activities.
                // The cloud path closes them immediately.
                AppContext.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();

                        for (Map.Entry<String, BaseActivity> activityEntry : AppContext.activities.entrySet()) {
                            if (!activityEntry.getKey().equals(MainActivity.class.getSimpleName())) {
                                activityEntry.getValue().finish();
                            }
                        }

                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // setWifiEnabled only requests the change, so the label shows un_connect for now. The SSID
        // is filled in later by the broadcast receiver through checkWifiNetworkStatus.
        if (!WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()))) {
            WiFiUtil.getWifiManager(getActivity()).setWifiEnabled(true);
            mCurrentWifiSSID.setText(R.string.un_connect);
        } else {
            mCurrentWifiSSID.setText(WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())));
        }
    }

    @Override
    public void onClick(View v) {
        // The button text works as the state. start_config or retry begins an attempt, success
        // finishes the activity, and any other text, such as configing, only shows a toast.
        if (v == mBtnStartConfig) {//开始配置
            Log.i(TAG, AppContext.getMeshController().getCurrentMesh().netId + "");
            final String btnTextContext = mBtnStartConfig.getText().toString().trim();
            // The trimmed text is compared with localized resources, so any text set on this
            // button elsewhere must come from these same strings.
            if (getString(R.string.start_config).equals(btnTextContext) || getString(R.string.retry).equals(btnTextContext)) {
                // The token is requested for the current mesh's netId. Everything after it runs in
                // the asynchronous callback.
                TuyaActivator.getInstance().getMeshToken(AppContext.getMeshController().getCurrentMesh().netId, new ITuyaActivatorGetToken() {
                    @Override
                    public void onSuccess(String token) {
                        String SSID = WiFiUtil.getCurrentSSID(getActivity());
                        String password = mCurrWifiPassword.getText().toString().trim();
                        // With an empty SSID nothing happens. The button stays clickable and no
                        // message is shown.
                        if (!TextUtils.isEmpty(SSID)) {
                            Log.i(TAG, "Token" + token);
                            Log.i(TAG, "ssid" + SSID);
                            // Example: mCurrDevVersion is still -1 when no firmware reply has
                            // arrived, so the EZ path runs; the same goes for 0.6. A parsed 1.0 or
                            // the 1.36 set for "V" text takes the mesh path.
                            if (mCurrDevVersion < 0.7F) { //小于 0.7 的版本
                                beginConfig(token, SSID, password);
                            } else {
                                // The packet built from token, SSID and password is sent in
                                // segments on the pool, so the callback returns without waiting
                                // for the send.
                                final byte[] data = AppUtils.buildWifiConfigPacket(token, SSID, password);
                                ThreadPoolHelper.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 发送给网关
                                        DeviceCommander.sendSegmentedData(mDeviceMeshAddress, data);
                                    }
                                });

                                // Uses the same token as the packet. Results arrive at
                                // mIBlueMeshActivatorListener.
                                mMeshActivator = TuyaActivator.getInstance().newBlushMeshActivator(token, mIBlueMeshActivatorListener);
                                mMeshActivator.start();

                            }
                            // The button is locked and shows configing until a callback or the
                            // progress task timeout unlocks it. mCurrPosition is not reset here;
                            // the failure paths reset it.
                            mBtnStartConfig.setText(getString(R.string.configing));
                            mBtnStartConfig.setClickable(false);
                            ThreadPoolHelper.getInstance().scheduleTask(mConfigData, 1000L, 0);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        // Shows the error code followed by the message. The button is left as it
                        // was, so the user can try again.
                        showToast(errorCode + errorMsg);
                    }
                });
            } else if (getString(R.string.success).equals(btnTextContext)) {
                getActivity().finish();
            } else {
                showToast(getString(R.string.configing));
            }
        } else if (v == mChangeSSID)            //更换SSID
        {
            userOtherWifi();
        } else if (v == mBackView)
            getActivity().finish();
    }

    /**
     * Holds -1 until onDeviceFirmware parses a reply. onClick compares it with 0.7 to choose the
     * activation path.
     */
    private float mCurrDevVersion = -1f;

    /**
     * EZ-mode activation with the phone's SSID and password, a timeout of 100 and the mesh token.
     * Step, success and error reports go to mListener.
     */
    private void beginConfig(final String token, final String SSID, final String password) {
        mITuyaActivator = TuyaActivator.getInstance().newMultiActivator(new ActivatorBuilder()
                .setSsid(SSID)
                .setContext(getActivity())
                .setPassword(password)
                .setActivatorModel(ActivatorModelEnum.TY_EZ)
                .setTimeOut(100)
                .setToken(token)
                .setListener(mListener));
        mITuyaActivator.start();
    }


    /**
     * Progress from 0 to 100. It is written by the pool task, by main-thread step callbacks and by
     * the failure paths.
     */
    private int mCurrPosition = 0;

    /**
     * While below 100, each run adds 1 and posts the new value to the bar. At 100 without success
     * it stops the activators, cancels itself, shows retry and failure, and resets to 0. Example:
     * after the bind step sets 98, two runs reach 100 and the next run reports failure.
     */
    private Runnable mConfigData = new Runnable() {
        @Override
        public void run() {
            // The step callbacks can move the position straight to 90 or 98, which shortens the
            // time left before the timeout branch.
            if (mCurrPosition < 100)
            {
                mCurrPosition += 1;
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCustomSeekBar.setCurrProgress(mCurrPosition);
                    }
                });
            } else {
                // The success callbacks set isSuccess and also stop the tick by removing
                // mConfigData before it reaches 100.
                if (!isSuccess) {
                    // Stops whichever activator was started; the firmware reply may change
                    // mCurrDevVersion during an attempt, so the version cannot tell which.
                    if (mITuyaActivator != null)
                        mITuyaActivator.stop();
                    if (mMeshActivator != null)
                        mMeshActivator.stop();

                    ThreadPoolHelper.getInstance().cancelTask(mConfigData);

                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Views are changed on the main thread. The failure text may come
                            // after the fragment is detached. getResources() would throw then,
                            // hence the isAdded check.
                            mBtnStartConfig.setText(R.string.retry);
                            mBtnStartConfig.setClickable(true);
                            if (isAdded())
                                mCustomSeekBar.setShowText(getResources().getString(R.string.fail), 0x99ff0000);
                        }
                    });

                    // The reset lets the next retry start the bar from empty.
                    mCurrPosition = 0;
                }
            }
        }
    };


    /**
     * Set by both success callbacks. The progress task reads it at 100 so that it does not report
     * failure after a success.
     */
    public boolean isSuccess = false;

    /**
     * Results for the mesh path. On success it stops the activator and cancels the progress task,
     * then records the device as a gateway for this mesh address under its devId. It saves all of
     * the current mesh's gateways as JSON under the mesh name, and shows success 1000 ms later.
     */
    IBlueMeshActivatorListener mIBlueMeshActivatorListener = new IBlueMeshActivatorListener() {
        @Override
        public void onSuccess(BlueMeshSubDevBean blueMeshSubDevBean) {
            String devId = blueMeshSubDevBean.getDevId();

            mMeshActivator.stop();
            ThreadPoolHelper.getInstance().cancelTask(mConfigData);
            isSuccess = true;
            // The button is unlocked before its text becomes success, so a click within that
            // second is handled by whatever text it still shows.
            mBtnStartConfig.setClickable(true);

            GatewayBean gatewayBean = new GatewayBean();
            gatewayBean.gateCreateTime = System.currentTimeMillis();
            gatewayBean.gatewayMeshId = mDeviceMeshAddress;
            gatewayBean.gatewayNetId = blueMeshSubDevBean.getDevId();
            // A second success for the same devId overwrites the earlier entry in gatewayData.
            AppContext.getMeshController().getCurrentMesh().gatewayData.put(devId, gatewayBean);
            AppContext.getMeshDao().updateGatewayId(AppContext.getMeshController().getCurrentMesh().name, DeviceDataJson.gatewaysToJson(AppContext.getMeshController().getCurrentMesh().gatewayData));
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBtnStartConfig.setText(getString(R.string.success));
                    mCustomSeekBar.setShowText(getString(R.string.success), 0xff44db5e);
                }
            }, 1000);
        }

        @Override
        public void onFailure(String code, String error) {
            mMeshActivator.stop();
            Log.i(TAG, "error==" + code + error);
            ThreadPoolHelper.getInstance().cancelTask(mConfigData);
            mBtnStartConfig.setText(R.string.retry);
            mBtnStartConfig.setClickable(true);

            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setShowText(getString(R.string.fail), 0x99ff0000);
                }
            });

            mCurrPosition = 0;
        }

        @Override
        public void onStep(String step, Object o) {

            // Only these two step names are handled, moving the bar to 90 for device_find and 98
            // for device_bind_success. The progress task then continues from that value.
            switch (step) {
                case "device_bind_success":

                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrPosition = 98;
                            mCustomSeekBar.setCurrProgress(mCurrPosition);
                        }
                    });

                    break;
                case "device_find":

                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrPosition = 90;
                            mCustomSeekBar.setCurrProgress(mCurrPosition);
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Results for the EZ path, with the same step, success and failure handling as the mesh
     * listener. Each step's data is logged as JSON.
     */
    ITuyaSmartActivatorListener mListener = new ITuyaSmartActivatorListener() {
        @Override
        public void onStep(String step, Object data) {
            Log.i(TAG, step + JSONObject.toJSONString(data));
            switch (step) {
                case "device_bind_success":
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrPosition = 98;
                            mCustomSeekBar.setCurrProgress(mCurrPosition);
                        }
                    });
                    break;
                case "device_find":
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrPosition = 90;
                            mCustomSeekBar.setCurrProgress(mCurrPosition);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onActiveSuccess(GwDevResp devResp) {
            // Unlike the mesh path, the map key is the gateway id and gatewayNetId takes
            // devResp.getId(), so the two values can differ.
            String devId = devResp.getGwId();

            mITuyaActivator.stop();
            ThreadPoolHelper.getInstance().cancelTask(mConfigData);
            isSuccess = true;
            mBtnStartConfig.setClickable(true);

            GatewayBean gatewayBean = new GatewayBean();
            gatewayBean.gateCreateTime = System.currentTimeMillis();
            gatewayBean.gatewayMeshId = mDeviceMeshAddress;
            gatewayBean.gatewayNetId = devResp.getId();

            AppContext.getMeshController().getCurrentMesh().gatewayData.put(devId, gatewayBean);
            AppContext.getMeshDao().updateGatewayId(AppContext.getMeshController().getCurrentMesh().name, DeviceDataJson.gatewaysToJson(AppContext.getMeshController().getCurrentMesh().gatewayData));
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBtnStartConfig.setText(getString(R.string.success));
                    mCustomSeekBar.setShowText(getString(R.string.success), 0xff44db5e);
                }
            }, 1000);
        }

        @Override
        public void onError(String code, String msg) {
            mITuyaActivator.stop();
            Log.i(TAG, "error==" + msg + code);
            ThreadPoolHelper.getInstance().cancelTask(mConfigData);
            mBtnStartConfig.setText(R.string.retry);
            mBtnStartConfig.setClickable(true);
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setShowText(getString(R.string.fail), 0x99ff0000);
                }
            });
            mCurrPosition = 0;
        }
    };

    /**
     * Opens the system Wi-Fi settings only when resolveActivity finds a handler. Otherwise nothing
     * starts and no exception is thrown.
     */
    public void userOtherWifi() {
        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (wifiSettingsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(wifiSettingsIntent);
        } else {
            wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            if (wifiSettingsIntent.resolveActivity(getActivity().getPackageManager()) != null)
                getActivity().startActivity(wifiSettingsIntent);
        }
    }

    /**
     * Updates the label only when a network is available and the SSID is non-empty. Otherwise the
     * previous text, such as un_connect from onResume, stays.
     */
    public void checkWifiNetworkStatus() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            String currentSSID = WiFiUtil.getCurrentSSID(getActivity());
            if (!TextUtils.isEmpty(currentSSID)) {
                mCurrentWifiSSID.setText(currentSSID);
            }
        }
    }

    /**
     * Other event types are ignored. Firmware events are passed on to onDeviceFirmware, which
     * filters them by device.
     */
    @Override
    public void performed(Event<String> event) {
        //处理注册事件(判断该事件是否是查询设备固件)
        if (event.getType() == NotificationEvent.GET_FIRMWARE)
            onDeviceFirmware((NotificationEvent) event);
    }

    /**
     * Cancelling the progress task stops it from touching views after destruction. The mesh
     * activator is stopped, while the multi activator gets onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterWifiReceiver();
        ThreadPoolHelper.getInstance().cancelTask(mConfigData);
        BlueMeshHelper.release();
        if (mMeshActivator != null) {
            mMeshActivator.stop();
        }

        if (mITuyaActivator != null) {
            mITuyaActivator.onDestroy();
        }
    }

    /**
     * Exceptions are caught and logged so that a failed registration does not abort onCreateView.
     */
    private void registerWifiReceiver() {
        try {
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered. That exception is caught
     * and logged here.
     */
    private void unRegisterWifiReceiver() {
        try {
            if (mBroadcastReceiver != null)
                getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                checkWifiNetworkStatus();
            }
        }
    };

    /**
     * Uses the notification only when its source matches this fragment's mesh address. Bytes 1 to
     * 4 of params are read as UTF-8 version text into mCurrDevVersion.
     */
    private void onDeviceFirmware(NotificationEvent event) {
        NotificationInfo info = event.getNotificationInfo();

        // The mask turns the signed byte into 0 to 255 before comparing it with the address. For
        // example, byte -2 becomes 254.
        int src = (info.src & 0xFF);

        if (src == mDeviceMeshAddress) {
            byte[] params = info.params;

            Log.i("test_data", ByteHexEncoder.encode(params));

            // params must hold at least 5 bytes, or System.arraycopy throws.
            byte[] versionBytes = new byte[4];
            System.arraycopy(params, 1, versionBytes, 0, versionBytes.length);

            try {
                String verStr = new String(versionBytes, "utf-8");
                // Example: "0.65" parses to 0.65, which selects the EZ path, and any text
                // containing V sets 1.36. Other non-numeric text makes parseFloat throw
                // NumberFormatException, which this catch does not handle.
                if (verStr.contains("V")) {
                    mCurrDevVersion = 1.36F;
                } else {
                    mCurrDevVersion = Float.parseFloat(verStr);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
