// Stand-in for the BLE-mesh SDK's com.telink.bluetooth.light.Opcode (the SDK is not available
// here): the command opcodes DeviceCommander names.
package com.telink.bluetooth.light;

public enum Opcode {
    BLE_GATT_OP_CTRL_D0(0xD0),
    BLE_GATT_OP_CTRL_D2(0xD2),
    BLE_GATT_OP_CTRL_D7(0xD7),
    BLE_GATT_OP_CTRL_DA(0xDA),
    BLE_GATT_OP_CTRL_DD(0xDD),
    BLE_GATT_OP_CTRL_EA(0xEA),
    BLE_GATT_OP_CTRL_FF(0xFF);

    private final byte value;

    Opcode(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return value;
    }
}
