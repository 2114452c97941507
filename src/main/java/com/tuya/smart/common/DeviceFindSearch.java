/*
 * Turns device-find events from the event bus into active-gateway callbacks while the search is
 * not paused. The constructor registers with the bus and starts the hardware service. onDestroy
 * pauses the search and unregisters it.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.device.event.DeviceFindEvent;
import com.tuya.smart.android.device.event.DeviceFindEventModel;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.security.device.link.BaseECSearch;

public class DeviceFindSearch extends BaseECSearch implements DeviceFindEvent {

    private boolean stopped;


    public DeviceFindSearch(Context context) {
        super(context);
        TuyaSmartSdk.getEventBus().register(this);
        TuyaSmartHardwareManager.getInstance().checkServiceAndStart();
    }


    public void resume(){
       stopped =false;

    }

    public void pause(){
        stopped =true;

    }

    @Override
    public void onEventMainThread(DeviceFindEventModel eventModel) {
        // stopped starts false, so events are reported even before resume is called. Events that
        // arrive while paused are dropped.
        if(!stopped) {
            HgwBean gw = eventModel.getGw();
            // Only gateways with an empty version string reach the listener.
            if(activeGWListener !=null && TextUtils.isEmpty(gw.getVersion())){
                activeGWListener.onActiveGW(gw.getGwId());
            }
        }
    }


    @Override
    public void onDestroy() {
        pause();
        super.onDestroy();
        TuyaSmartSdk.getEventBus().unregister(this);
    }
}
