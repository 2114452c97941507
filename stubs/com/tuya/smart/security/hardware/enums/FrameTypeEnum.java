// Stand-in for the cloud SDK's FrameTypeEnum: LAN gateway frame types.
package com.tuya.smart.security.hardware.enums;

public enum FrameTypeEnum {
    CONTROL(1),
    DP_QUERY(2);

    public final int type;

    FrameTypeEnum(int type) {
        this.type = type;
    }
}
