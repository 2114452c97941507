package com.tuya.smart.common;

/**
 * A saved colour slot: ARGB colour, or a 0..255 white level.
 */
public class ColorLumpBean {

    /**
     * Holds either form; nothing in this bean records which one.
     */
    public int colorValues;
    public String colorName;
    public int colorId;
    public long colorTime;
}
