// Stand-in for the cloud SDK's GwRelationUpdateEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

public class GwRelationUpdateEventModel {
    private boolean success;

    public GwRelationUpdateEventModel() {
    }

    public GwRelationUpdateEventModel(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
