/*
 * Holds four public static, non-final string fields whose fixed text serves as storage key names.
 */
package com.tuya.smart.common;

public class LocalStorageKeys {
    public static String testDataKey = "Test_Data";
    public static String localDataKey = "local_data";
    public static String localTypeKey = "local_type";
    public static String newAlarmKey = "new_alarm";
}
