/*
 * Runs a firmware update of one mesh device through TelinkLightService. The firmware image is read
 * from a raw resource in onCreate. A button press sets the packet settings, idles the service and,
 * half a second later, scans for the current mesh. When a scan event reports the target mesh
 * address, the activity connects, and status events then drive it: code 1 logs in, code 3 starts
 * the transfer after a one-second delay, and others report progress, completion or failure.
 * Failures and scans that end without a match rescan up to three times; the fourth relabels the
 * button and clicks it, which starts again. After success, the button finishes the tracked
 * activities other than MainActivity.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.Manufacture;
import com.telink.bluetooth.light.OtaDeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.CryptoUtils;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.LeScanEvent;
import com.tuya.smart.common.Logger;
import com.tuya.smart.common.ScanParams;
import com.tuya.smart.common.ScanParamsFactory;
import com.tuya.smart.common.StatusBarUtil;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.views.RoundProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public class DeviceOTAActivity extends BaseActivity implements EventListener<String> {

    private RoundProgressBar mRoundProgressBar;
    private Button mBtStartOta;
    private TextView mTvCurrOtaStatus, mTvDevName;
    /**
     * Firmware version passed by the caller, 0.0 when absent; start uses it to choose the OTA
     * delay.
     */
    private float mCurrVersion;
    /**
     * Whole firmware image filled by parseFile; startOta sends it only when it is non-null and
     * non-empty.
     */
    private byte[] mFirmwareData;
    /**
     * Target mesh address, defaulting to 1; scan results are matched against it.
     */
    private int meshAddress;
    /**
     * Rescans made in the current attempt; onOtaFail allows three, and a try-again click resets
     * the count to 0.
     */
    private int mTryCount = 0;
    /**
     * Set by onOtaCompleted and cleared by status 51. It switches the button from starting an
     * update to closing screens, and it makes onOtaFail report completion instead of retrying.
     */
    private boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for as long as this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ota);

        if (AppContext.getMeshController().getCurrentMeshId() == -1) {
            Intent mainIntent = new Intent(LitecrystalApplication.getApp(), LauncherActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LitecrystalApplication.getApp().startActivity(mainIntent);
            Process.killProcess(Process.myPid());
        }
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        mTvCurrOtaStatus = (TextView) findViewById(R.id.device_ota_status);
        mBtStartOta = (Button) findViewById(R.id.startOta);
        mTvDevName = (TextView) findViewById(R.id.device_name);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.device_ota_progress);

        meshAddress = getIntent().getIntExtra("mCurrMeshAddress", 1);
        mCurrVersion = getIntent().getFloatExtra("firmware", 0.0f);
        ((LitecrystalApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        ((LitecrystalApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        ((LitecrystalApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED", this);
        ((LitecrystalApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        ((LitecrystalApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);

        // The image is loaded once here, before any update can be started.
        parseFile();
        mBtStartOta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSuccess) {
                    // A try_again label means the last attempt failed, so the count, label and
                    // progress ring are reset before starting again.
                    if (mBtStartOta.getText().toString().equals(getString(R.string.try_again))) {
                        mTryCount = 0;
                        mBtStartOta.setText(getString(R.string.start_ota));
                        mRoundProgressBar.setText("0%", getResources().getColor(R.color.ios_green_color));
                        mRoundProgressBar.setProgress(0);
                    }
                    start();
                } else {
                    // After success the service is idled, each AppContext.activities entry whose
                    // key is not MainActivity's simple name is finished, and this activity
                    // finishes 1.5 s later.
                    showDialog();
                    TelinkLightService.Instance().startScan(null);
                    TelinkLightService.Instance().idleMode(true);

                    Set<Map.Entry<String, BaseActivity>> activitySet = AppContext.activities.entrySet();
                    for (Map.Entry<String, BaseActivity> entry : activitySet) {
                        if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                            entry.getValue().finish();
                        }
                    }
                    AppContext.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                }
            }
        });

        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TelinkLightService.Instance().idleMode(true);
                finish();
            }
        });

        if (AppContext.meshDevices.get(meshAddress) != null) {
            mTvDevName.setText(AppContext.meshDevices.get(meshAddress).name);
        } else {
            mTvDevName.setText(getString(R.string.unknow));
        }
    }

    private void start() {

        Manufacture.Builder builder = new Manufacture.Builder();

        // Versions above 1.32 use an OTA packet delay of 10 ms, others 55. The settings are applied
        // before scanning begins.
        boolean isNewVersion = mCurrVersion > 1.32f;
        builder.setOtaDelay(isNewVersion ? 10 : 55);
        builder.setOtaSize(128);
        Manufacture.setDefault(builder.build());

        TelinkLightService.Instance().idleMode(true);
        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 500);
    }

    private void startScan() {
        mTvCurrOtaStatus.setText(getString(R.string.search));
        // Scans for the current mesh's name with a timeout of 15; scan completion or timeout
        // counts as a failed attempt in onLeScanEvent.
        ScanParams params = ScanParamsFactory.create();
        params.setMeshName(AppContext.getMeshController().getCurrentMesh().name);
        params.setTimeout(15);
        TelinkLightService.Instance().startScan(params);
    }

    private void startOta() {

        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked at send time because parseFile leaves the image null when reading its
                // size throws.
                if (mFirmwareData != null && mFirmwareData.length != 0) {
                    mTvCurrOtaStatus.setText(getString(R.string.start_ota));
                    // The button stays disabled during the transfer until onOtaCompleted or
                    // timeOut re-enables it.
                    mBtStartOta.setClickable(false);
                    TelinkLightService.Instance().startOta(mFirmwareData);
                } else {
                    showToast("mFirmwareData no exist");
                }
            }
        }, 1000);
    }

    private void login() {
        TelinkLightService.Instance().login(
                CryptoUtils.padToLength(AppContext.getMeshController().getCurrentMesh().name, 16),
                CryptoUtils.padToLength(AppContext.getMeshController().getCurrentMesh().password, 16));
    }

    @Override
    public void performed(Event<String> event) {
        // Scan events and device events arrive through the same listener and are dispatched by
        // their class.
        if (event instanceof LeScanEvent) {
            onLeScanEvent((LeScanEvent) event);
        } else if (event instanceof DeviceEvent) {
            onDeviceEvent((DeviceEvent) event);
        }
    }

    private void onLeScanEvent(LeScanEvent event) {
        

        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                DeviceInfo deviceInfo = event.getDeviceInfo();
                Logger.infoWithTag("OTATest", "meshAddress==" + deviceInfo.meshAddress);
                // Only the device with the target mesh address leads to a connection; other
                // results are just logged.
                if (deviceInfo.meshAddress == meshAddress) {
                    onDeviceFound(deviceInfo.macAddress);
                }
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED":
                onOtaFail();
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                onOtaFail();
                break;
        }


    }

    /**
     * Ends a failed attempt: it re-enables the button, idles the service and shows the not-found
     * status with a red fail label.
     */
    private void timeOut() {
        mBtStartOta.setClickable(true);
        TelinkLightService.Instance().idleMode(true);
        mTvCurrOtaStatus.setText(getString(R.string.find_not_device));
        mRoundProgressBar.setText(getString(R.string.fail), getResources().getColor(R.color.ios_red_color));

    }

    /**
     * Synchronized, so overlapping scan callbacks run it one at a time; it idles the service, then
     * connects to the found MAC with the value 10.
     */
    private synchronized void onDeviceFound(String mac) {


        mTvCurrOtaStatus.setText(getString(R.string.find_device));

        TelinkLightService.Instance().idleMode(true);

        TelinkLightService.Instance().connect(mac, 10);


    }

    private void onDeviceEvent(DeviceEvent event) {
    	
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                DeviceInfo deviceInfo = event.getArgs();
                // Codes handled: 1 logs in, 3 starts the transfer and resets the ring, 52 reports
                // progress, 50 completes, 4 fails, and 51 clears isSuccess; any other code is
                // ignored.
                switch (deviceInfo.status) {
                    case 1:
                        login();
                        break;
                    case 51:
                    	isSuccess = false;
                        break;
                    case 52:
                        // For code 52 the same args object is cast to OtaDeviceInfo to read its
                        // progress.
                        OtaDeviceInfo otaDeviceInfo = (OtaDeviceInfo) event.getArgs();
                        onOtaProgress(otaDeviceInfo.progress);
                        break;
                    case 50:
                        onOtaCompleted();
                        break;
                    case 4:
                        onOtaFail();
                        break;
                    case 3:
                        startOta();
                        // The ring is reset at once, while startOta sends the firmware one second
                        // later.
                        mRoundProgressBar.resetRingProgressBar();
                        break;
                }
                break;
        }
    }


    private void onOtaFail() {
        // Worked case: the first three failures each rescan and raise mTryCount to 1, 2 and 3. The
        // fourth finds 3, relabels the button try_again and clicks it, which resets the count and
        // calls start, and timeOut then shows the fail texts.
        if (mTryCount < 3 && !isSuccess) {
            startScan();
            mTryCount++;
        } else {
            if(isSuccess) {
                onOtaCompleted();
            } else {
                if(mTryCount <= 3){
                    mBtStartOta.setText(getString(R.string.try_again));
                    mBtStartOta.performClick();
                }
                timeOut();
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismiss();
        // Unregisters this listener through AppContext.context when the screen closes.
        AppContext.context.removeEventListener(this);
    }

    private void onOtaProgress(int i) {
        mTvCurrOtaStatus.setText(getString(R.string.updating));
        mRoundProgressBar.setProgress(i);
    }

    private void onOtaCompleted() {
        isSuccess = true;
        mBtStartOta.setClickable(true);
        mBtStartOta.setText(getString(R.string.Done));

        // The version shown is the fixed value 1.36, not one read from the device.
        mTvCurrOtaStatus.setText(getString(R.string.device_firmware) + ":" + 1.36F);
        mRoundProgressBar.setProgress(100);
        mRoundProgressBar.setText(getResources().getString(R.string.success), getResources().getColor(R.color.ios_green_color));


    }

    private void parseFile() {

        // Reads the bundled image from a raw resource; available() is taken as its full length,
        // and one read call fills the array.
        InputStream in = getResources().openRawResource(R.raw.light_8266_135);
        int length = 0;
        try {
            length = in.available();

            mFirmwareData = new byte[length];
            in.read(mFirmwareData);
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
