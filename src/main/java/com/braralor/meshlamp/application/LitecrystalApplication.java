/*
 * Android application entry point that, during onCreate, initializes the Tuya SDK and the speech
 * utility, builds the AppUtils and PrefsStore helpers, applies the app locale to resources,
 * publishes itself for getApp, installs the default advance strategy and shows a toast when
 * Bluetooth LE is unsupported. doInit reads the stored voice switch and starts TelinkLightService.
 * doDestroy disables the light-service log before the base class tears down.
 */
package com.braralor.meshlamp.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.SpeechUtility;
import com.telink.TelinkApplication;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.AdvanceStrategy;
import com.tuya.smart.common.LightServiceLog;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppAdvanceStrategy;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.sdk.TuyaSdk;
import com.braralor.meshlamp.service.TelinkLightService;

public class LitecrystalApplication extends TelinkApplication {

    public static final String TAG = LitecrystalApplication.class.getSimpleName();

    private static LitecrystalApplication litecrystalApplication;


    @Override
    public void onCreate() {
        super.onCreate();
        TuyaSdk.init(this);
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");

        // Both helpers are constructed for their side effects, since the instances are discarded,
        // and they must exist before initResource reads the locale from AppUtils.
        new AppUtils(this);
        new PrefsStore(this);

        initResource();

        // The static instance is set only after SDK and resource setup, so getApp returns null
        // before this point.
        litecrystalApplication = this;

        AdvanceStrategy.setDefault(new AppAdvanceStrategy());

        //蓝牙不可用判断
        if (!LeBluetooth.getInstance().isSupport(this)){

            Toast.makeText(this,"您的设备不支持蓝牙功能",Toast.LENGTH_SHORT).show();
        }
        // The mesh controller state is set to -1 on every start, whether or not Bluetooth is
        // supported.
        AppContext.getMeshController().setState(-1);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed as soon as the base context is attached, before onCreate runs, so
        // classes in secondary dex files can load.
        MultiDex.install(this);
    }

    private void initResource() {

        Resources resources = this.getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // The locale chosen by AppUtils overrides the system one for this app's resources.
        config.locale = AppUtils.getCurrentLocale();

        Log.i(TAG,config.locale.toString());

        // Pushes the changed locale into these resources, keeping the current display metrics.
        resources.updateConfiguration(config, dm);
        // 设置开关
        LightServiceLog.enabled = false;
        // Debug output of the SDK and the LightServiceLog switch are both turned off at startup.
        TuyaSdk.setDebugMode(false);
    }

    @Override
    public void doInit() {
        // Passes the application itself to the base initialization.
        super.doInit(this);
        Log.i(TAG,"onDoit");
        AppUtils.setContext(getApplicationContext());
        // Reads the stored voice switch into AppContext before the light service starts.
        AppContext.voiceSwitch = PrefsStore.getPrefBoolean("voice_set","voice_switch");
        // The light service starts last, after the voice switch is already in AppContext.
        this.startLightService(TelinkLightService.class);
    }

    @Override
    public void doDestroy() {
        // LightServiceLog is cleaned up before the base class tears down.
        LightServiceLog.disable();
        super.doDestroy();
    }

    public static LitecrystalApplication getApp(){
        return litecrystalApplication;
    }

}
