package com.tuya.smart.common;

import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;

public class BlueMeshHelper {

    /** The current mesh's cloud handle at the last release. */
    private static ITuyaBlueMesh lastHandle;

    /**
     * Releases the cloud mesh handle that the app is done with: the one that was current at the
     * last release, once a handle of another switch has taken its place. The current mesh's handle
     * (AppContext.blueMesh) always stays.
     */
    public static void release() {
        // Example: a call while A is current keeps A; after a switch to B, the next call destroys
        // A and keeps B.
        if (lastHandle != null && lastHandle != AppContext.blueMesh) {
            lastHandle.onDestroy();
        }
        lastHandle = AppContext.blueMesh;
    }
}
