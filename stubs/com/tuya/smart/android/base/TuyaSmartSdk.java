// Stand-in for the cloud SDK's TuyaSmartSdk: the application context and the event bus of the SDK.
package com.tuya.smart.android.base;

import android.content.Context;

import com.tuya.smart.android.base.event.SdkEventBus;

public class TuyaSmartSdk {

    private static Context sContext;
    private static final SdkEventBus sEventBus = new SdkEventBus();

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static SdkEventBus getEventBus() {
        return sEventBus;
    }
}
