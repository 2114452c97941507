package com.tuya.smart.common;

/**
 * Cloud MQTT message, protocol 2.2: laid out and signed as 2.1 (MessageParserV21); dp reports
 * are taken whatever the LAN state.
 */
public class MessageParserV22 extends MessageParserV21 {

    public MessageParserV22(DeviceMessage message) {
        // false: dp reports reach onProtocolData even while the device is controlled on the LAN.
        super(message, false);
    }
}
