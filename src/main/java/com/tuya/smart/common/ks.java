package com.tuya.smart.common;

import com.telink.util.Event;

/** A mesh error event (EVENT_ERROR). */
public class ks extends Event<String> {

    public static final String ERROR = "com.telink.bluetooth.light.EVENT_ERROR";

    public ks(String type) {
        super(type);
    }
}
