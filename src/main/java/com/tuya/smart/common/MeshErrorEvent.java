/*
 * An event whose type is the error constant; it carries no other data.
 */
package com.tuya.smart.common;

import com.telink.util.Event;

/** A mesh error event (EVENT_ERROR). */
public class MeshErrorEvent extends Event<String> {

    public static final String ERROR = "com.telink.bluetooth.light.EVENT_ERROR";

    public MeshErrorEvent(String type) {
        super(type);
    }
}
