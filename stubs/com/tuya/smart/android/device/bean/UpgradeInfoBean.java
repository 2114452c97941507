// Stand-in for the cloud SDK's UpgradeInfoBean: firmware upgrade information.
package com.tuya.smart.android.device.bean;

public class UpgradeInfoBean {
}
