package com.tuya.smart.common;

/** Debug log switch of the light service. */
public class ko {

    /** When true the light service logs the commands it sends. */
    public static boolean a;

    /** Ends the light service's logging. */
    public static void a() {
        a = false;
    }
}
