// Stand-in for the cloud SDK's GroupDevicesUpdateModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

public class GroupDevicesUpdateModel {
}
