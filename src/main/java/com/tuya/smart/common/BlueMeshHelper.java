package com.tuya.smart.common;

public class BlueMeshHelper {

    /** Releases the cloud mesh handle of the current mesh. */
    public static void release() {
        if (AppContext.blueMesh != null) {
            AppContext.blueMesh.onDestroy();
            AppContext.blueMesh = null;
        }
    }
}
