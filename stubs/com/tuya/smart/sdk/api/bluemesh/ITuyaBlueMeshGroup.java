// Stand-in for the cloud SDK's ITuyaBlueMeshGroup: one mesh group in the cloud.
package com.tuya.smart.sdk.api.bluemesh;

import com.tuya.smart.sdk.api.IResultCallback;

public interface ITuyaBlueMeshGroup {
    void addDevice(String devId, IResultCallback callback);
    void removeDevice(String devId, IResultCallback callback);
    void renameGroup(String name, IResultCallback callback);
    void dismissGroup(IResultCallback callback);
    void getGroupDevList(IGroupDevCallback callback);
}
