/*
 * Holds the entries of the lamps' online-status notification; MeshStatus is one lamp's entry,
 * found by its mesh address.
 */
package com.tuya.smart.common;

import com.telink.bluetooth.light.ConnectionStatus;

/** Entries of the lamps' online-status notification. */
public class MeshStatusBean {

    public static class MeshStatus {
        public int meshAddress;
        /** 0 = offline. */
        public int status;
        /** 0..100. */
        public int brightness;
        public int extraData;
        public ConnectionStatus connectionStatus;
    }
}
