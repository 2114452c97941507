// Stand-in for the cloud SDK's SceneCondition: a scene trigger.
package com.tuya.smart.sdk.bean.scene;

public class SceneCondition {
    private String entityId;
    private String entityType;
    private String expr;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }
}
