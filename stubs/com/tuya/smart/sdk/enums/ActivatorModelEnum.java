// Stand-in for the cloud SDK's ActivatorModelEnum: pairing modes.
package com.tuya.smart.sdk.enums;

public enum ActivatorModelEnum {
    TY_EZ
}
