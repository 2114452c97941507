package com.tuya.smart.common;

import java.util.Locale;

/**
 * Search spellings of a country name for ContactFilter: the whole name in lower case without
 * spaces, and the first letter of each word. Names are grouped by their first letter only; there
 * is no pinyin table.
 */
public class PinyinHelper {
    private static PinyinHelper sInstance;

    public static synchronized PinyinHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PinyinHelper();
        }
        return sInstance;
    }

    public String getFullPinyin(String name) {
        // Example: "New Zealand" gives "newzealand". Only plain spaces are removed.
        return name.replace(" ", "").toLowerCase(Locale.ENGLISH);
    }

    public String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        // Trimmed first, so leading spaces give no empty first word. Example: " United States "
        // gives "us".
        for (String word : name.trim().split("\\s+")) {
            if (word.length() > 0) {
                initials.append(word.charAt(0));
            }
        }
        return initials.toString().toLowerCase(Locale.ENGLISH);
    }
}
