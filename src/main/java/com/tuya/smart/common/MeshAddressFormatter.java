/*
 * Converts a mesh address to the string ByteHexEncoder.encode gives for its bytes: one byte below
 * 0x8000, otherwise two.
 */
package com.tuya.smart.common;

public class MeshAddressFormatter {

    /**
     * 对meshAddress做与数据相同的处理
     */
    public static String formatAddress(int meshAddress) {
        String mDeviceAddress;
        if (meshAddress < 0x8000) {
            // Only the low byte survives the cast, so 0x0123 encodes as 0x23, while 0x8001 gives
            // 0x80 then 0x01.
            mDeviceAddress = ByteHexEncoder.encode(new byte[]{ (byte) meshAddress});
        } else {
            mDeviceAddress = ByteHexEncoder.encode(new byte[]{ (byte) (meshAddress >> 8), (byte) (meshAddress & 0xFF)});
        }
        return mDeviceAddress;
    }
}
