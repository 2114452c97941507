package com.tuya.smart.android.network;

import android.content.Context;

import com.tuya.smart.android.network.cloud.CloudSettings;

import com.tuya.smart.common.LoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the cloud SDK's network configuration: app secret, signing mode, the HTTP client and
 * the cloud addresses, all taken from CloudSettings (127.0.0.1 here).
 */
public class TuyaSmartNetWork {

    public enum Region {
        LOCAL
    }

    public static String mAppSecret = CloudSettings.appSecret();
    public static String mAppKey = CloudSettings.appKey();
    public static boolean mSdk = !CloudSettings.jaqSigning();

    private static Context sAppContext;
    private static OkHttpClient sOkHttpClient;

    public static void init(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext();
        mAppSecret = CloudSettings.appSecret();
        mAppKey = CloudSettings.appKey();
        mSdk = !CloudSettings.jaqSigning();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getApiUrl() {
        return CloudSettings.baseUrl() + "/api.json";
    }

    public static String getGwApiUrl() {
        return CloudSettings.baseUrl() + "/gw.json";
    }

    public static String getGwMqttUrl() {
        return CloudSettings.mqttUrl();
    }

    public static Region getRegion() {
        return Region.LOCAL;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new LoggingInterceptor())
                    .build();
        }
        return sOkHttpClient;
    }
}
