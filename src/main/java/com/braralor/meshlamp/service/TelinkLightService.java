package com.braralor.meshlamp.service;

import com.telink.bluetooth.light.LightService;

/**
 * The app's light service, started by LitecrystalApplication.doInit; Instance() is null until then.
 */
public final class TelinkLightService extends LightService {

    private static TelinkLightService mThis;

    /**
     * Null before onCreate and after onDestroy, so callers that can run outside that span must
     * check the result.
     */
    public static TelinkLightService Instance() {
        return mThis;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThis = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mThis = null;
    }
}
