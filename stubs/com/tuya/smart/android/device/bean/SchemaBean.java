// Stand-in for the cloud SDK's SchemaBean: one data point definition.
package com.tuya.smart.android.device.bean;

public class SchemaBean {
}
