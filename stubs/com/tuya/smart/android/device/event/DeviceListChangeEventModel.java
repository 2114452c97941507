// Stand-in for the cloud SDK's DeviceListChangeEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

public class DeviceListChangeEventModel {
}
