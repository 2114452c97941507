/*
 * Pinyin and remark fields default to empty strings, so substring checks need no null test.
 */
package com.tuya.smart.common;

public class ContactDetails {
    // 全拼
    public String fullPinyin = "";
    // 简拼
    public String initials = "";

    // 备注
    public String remark = "";
}
