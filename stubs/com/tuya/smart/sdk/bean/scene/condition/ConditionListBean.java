// Stand-in for the cloud SDK's ConditionListBean: a condition type.
package com.tuya.smart.sdk.bean.scene.condition;

public class ConditionListBean {
    private String entityId;
    private String name;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
