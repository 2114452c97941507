// Stand-in for the cloud SDK's TuyaBlueMesh: hands out the mesh list, one mesh, and one mesh group.
package com.tuya.smart.sdk;

import com.tuya.smart.common.BlueMeshManager;
import com.tuya.smart.common.BlueMeshPresenter;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshManager;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshGroup;
import com.tuya.smart.security.device.mesh.BlueMeshGroup;

public class TuyaBlueMesh {

    public static IBlueMeshManager getMeshInstance() {
        return BlueMeshManager.getInstance();
    }

    public static ITuyaBlueMesh newBlueMeshInstance(String meshId) {
        return new BlueMeshPresenter(meshId);
    }

    public static ITuyaBlueMeshGroup newMeshGroupInstance(long groupId) {
        return new BlueMeshGroup(groupId);
    }
}
