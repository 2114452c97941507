// Stand-in for the cloud SDK's TuyaSdk: the entry point the application initialises.
package com.tuya.smart.sdk;

import android.app.Application;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.base.event.SdkEventBus;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.sdk.api.INeedLoginListener;

public class TuyaSdk {

    private static Application sApplication;
    private static boolean sDebugMode;
    private static INeedLoginListener sNeedLoginListener;

    public static void init(Application application) {
        sApplication = application;
        TuyaSmartSdk.init(application);
        TuyaSmartNetWork.init(application);
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * Told when the cloud no longer accepts the session.
     */
    public static void setOnNeedLoginListener(INeedLoginListener listener) {
        sNeedLoginListener = listener;
    }

    public static INeedLoginListener getOnNeedLoginListener() {
        return sNeedLoginListener;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static SdkEventBus getEventBus() {
        return TuyaSmartSdk.getEventBus();
    }
}
