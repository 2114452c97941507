/*
 * Country entry plus a sort letter and details; the constructor always creates details, so it is
 * never null.
 */
package com.tuya.smart.common;

public class Contact extends CountryInfo {

    public String sortLetter;
    // 完整的信息
    public ContactDetails details;

    public Contact(String name, String code, String sortKey) {
        super(name, code, sortKey);

        details = new ContactDetails();

    }
}
