// Stand-in for the cloud SDK's SceneTask: an action of a scene.
package com.tuya.smart.sdk.bean.scene;

import java.util.Map;

public class SceneTask {
    private String entityId;
    private Map<String, Object> executorProperty;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public Map<String, Object> getExecutorProperty() {
        return executorProperty;
    }

    public void setExecutorProperty(Map<String, Object> executorProperty) {
        this.executorProperty = executorProperty;
    }
}
