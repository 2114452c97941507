// Stand-in for the cloud SDK's DeviceActiveEnum: activation state of a LAN gateway.
package com.tuya.smart.sdk.enums;

public enum DeviceActiveEnum {
    NOT_ACTIVE(0),
    ACTIVING(1),
    ACTIVE(2),
    UNKNOWN(-1);

    private final int type;

    DeviceActiveEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static DeviceActiveEnum to(int type) {
        for (DeviceActiveEnum e : values()) {
            if (e.type == type) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
