/*
 * Provides EZ-mode provisioning as a lazily created singleton that delegates to TuyaSmartLink.
 * startConfig runs the blocking smartLink call on a new thread and logs before and after it.
 * stopConfig asks the link to stop from the caller's own thread.
 */
package com.tuya.smart.common;

import android.util.Log;

import com.tuya.smart.android.device.TuyaSmartLink;
import com.tuya.smart.config.ITuyaEZConfig;

public class EzConfigManager implements ITuyaEZConfig {

    private static volatile EzConfigManager instance;

    public  static EzConfigManager getInstance(){
        if (instance==null){
            synchronized (EzConfigManager.class){
                if (instance==null){
                    instance = new EzConfigManager();
                }
            }
        }
        return instance;
    }

    private EzConfigManager(){}

    @Override
    public void startConfig(final String ssid, final String passwd,  final String token) {
        // Every call starts another thread, and nothing here tracks or joins the earlier ones.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("TuyaEZConfig","startConfig");
                TuyaSmartLink.smartLink(ssid, passwd, token,
                        5, 2, 1000, 1, 1);
                Log.d("TuyaEZConfig","endConfig");
            }
        }).start();

    }

    @Override
    public void stopConfig() {
        TuyaSmartLink.sendStatusStop();
    }
}
