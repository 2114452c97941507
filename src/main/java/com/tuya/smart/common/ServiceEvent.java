/*
 * A ServiceEvent carries one type string, fixed in the constructor; listeners tell the light
 * service's coming up from its going away by comparing it with the two constants.
 */
package com.tuya.smart.common;

import com.telink.util.Event;

/** The light service came up or went away. */
public class ServiceEvent extends Event<String> {

    public static final String SERVICE_CONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED";
    public static final String SERVICE_DISCONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED";

    public ServiceEvent(String type) {
        super(type);
    }
}
