/*
 * Country name and code. searchCode is the code with every '+' removed, so "+86" gives "86", and
 * it stays null when code is null.
 */
package com.tuya.smart.common;

public class CountryInfo {

    public String countryName;
    public String countryCode;
    public String searchCode;
    public String sortKey;

    public CountryInfo(String name, String code, String sortKey) {
        this.countryName = name;
        this.countryCode = code;
        this.sortKey = sortKey;
        if (code != null) {
            this.searchCode = code.replaceAll("\\+", "");
        }
    }
}
