/*
 * Answers whether a network is available by asking NetworkUtil through one shared instance;
 * getInstance creates it on the first call and keeps that call's application context, so any
 * Context passed later is ignored.
 */
package com.tuya.smart.common;

import android.content.Context;

import com.tuya.smart.android.common.utils.NetworkUtil;

/**
 * Tells whether the phone has a connected network.
 */
public class NetworkStatusChecker {

    private static NetworkStatusChecker sInstance;

    private final Context context;

    private NetworkStatusChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkStatusChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkStatusChecker(context);
        }
        return sInstance;
    }

    public boolean isAvailable() {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
