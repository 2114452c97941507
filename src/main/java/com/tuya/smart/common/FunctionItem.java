package com.tuya.smart.common;

/**
 * An entry of the "more functions" menu.
 */
public class FunctionItem {

    public String title;
    /**
     * Resource id of the icon drawn for this entry.
     */
    public int iconRes;
    /** page_type of the screen it opens (0..7). */
    public int pageType;

    public FunctionItem(String title, int iconRes, int pageType) {
        this.title = title;
        this.iconRes = iconRes;
        this.pageType = pageType;
    }
}
