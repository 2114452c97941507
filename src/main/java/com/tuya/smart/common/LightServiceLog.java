package com.tuya.smart.common;

/** Debug log switch of the light service. */
public class LightServiceLog {

    /** When true the light service logs the commands it sends. */
    public static boolean enabled;

    /** Ends the light service's logging. */
    public static void disable() {
        // Nothing in this class turns logging back on. Callers set enabled directly.
        enabled = false;
    }
}
