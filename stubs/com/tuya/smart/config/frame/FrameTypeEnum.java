// Stand-in for the cloud SDK's FrameTypeEnum: pairing broadcast frame types.
package com.tuya.smart.config.frame;

public enum FrameTypeEnum {
    AP_CONFIG(1);

    public final int type;

    FrameTypeEnum(int type) {
        this.type = type;
    }
}
