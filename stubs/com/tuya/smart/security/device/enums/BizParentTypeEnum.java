// Stand-in for the cloud SDK's BizParentTypeEnum: what a room or group belongs to.
package com.tuya.smart.security.device.enums;

public enum BizParentTypeEnum {
    MESH(1);

    private final int type;

    BizParentTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
