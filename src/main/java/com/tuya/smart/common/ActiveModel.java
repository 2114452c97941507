/*
 * Holds a gateway id and access-point credentials for a device being activated, and passes them to
 * the hardware manager singleton to send activation and Wi-Fi configuration. Callers set the id
 * with setGwId and the credentials with setApConfig before calling active or sendApConfig. Both
 * senders do nothing while the id is null or empty, and sendApConfig also needs a non-null config.
 * onDestroy clears both fields, so later sends are skipped until the fields are set again.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.model.IActiveModel;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.intranet.bean.APConfigBean;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.TuyaSmartNetWork;

public class ActiveModel extends BaseModel implements IActiveModel {
    private APConfigBean apConfig;
    /**
     * Volatile, so an id set on one thread is seen by the senders and by isGWExists on another.
     */
    private volatile String gwId;

    public String getGwId() {
        return gwId;
    }

    public ActiveModel(Context ctx) {
        super(ctx);
    }

    @Override
    public void onDestroy() {
        apConfig = null;
        gwId = null;
    }

    @Override
    public void setApConfig(APConfigBean config) {
        this.apConfig = config;
    }

    @Override
    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    @Override
    public void active() {
        L.d("ActiveModel", "ap active send");
        // Skipped when no id is set. The request also carries the gateway API and MQTT addresses
        // read from the network settings.
        if(!TextUtils.isEmpty(gwId)){
            TuyaSmartHardwareManager.getInstance().active(gwId,
                    TuyaSmartNetWork.getGwApiUrl(),
                    TuyaSmartNetWork.getGwMqttUrl(), new IControlCallback() {
                        @Override
                        public void onError(String errorCode, String error) {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
        }
    }

    @Override
    public boolean isGWExists() {
        return !TextUtils.isEmpty(this.gwId);
    }

    public void sendApConfig(){
        if(apConfig != null && !TextUtils.isEmpty(gwId)){
            L.d("ActiveModel", "ap config send");
            TuyaSmartHardwareManager.getInstance().configAp(gwId, apConfig.getSsid(), apConfig.getPasswd(), new IControlCallback() {
                @Override
                public void onError(String errorCode, String error) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }
}
