/*
 * Hands out the shared singleton provisioners: ApConfigBroadcaster for AP mode and EzConfigManager
 * for EZ mode.
 */
package com.tuya.smart.common;

import com.tuya.smart.config.ITuyaAPConfig;
import com.tuya.smart.config.ITuyaEZConfig;

public class ConfigFactory {

    public static ITuyaAPConfig getApConfig(){
        return ApConfigBroadcaster.getInstance();
    }

    public static ITuyaEZConfig getEzConfig(){
        return EzConfigManager.getInstance();
    }

}
