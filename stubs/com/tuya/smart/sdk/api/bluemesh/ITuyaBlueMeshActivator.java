// Stand-in for the cloud SDK's ITuyaBlueMeshActivator: a mesh gateway pairing run.
package com.tuya.smart.sdk.api.bluemesh;

public interface ITuyaBlueMeshActivator {
    void start();
    void stop();
    void onDestroy();
}
