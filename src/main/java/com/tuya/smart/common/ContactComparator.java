package com.tuya.smart.common;

import java.util.Comparator;

public class ContactComparator implements Comparator {

        public int compare(Object o1, Object o2) {
        Contact p0 = (Contact) o1;
        Contact p1 = (Contact) o2;
        return compareSortKeys(p0, p1);
    }

    public int compareSortKeys(Contact p0, Contact p1) {

        if (p0.sortLetter.equals(p1.sortLetter)) {
            return 0;
        } else if (p0.sortLetter.equals("@") || p1.sortLetter.equals("#")) {
            return -1;
        } else if (p0.sortLetter.equals("#") || p1.sortLetter.equals("@")) {
            return 1;
        } else {

            return p0.sortLetter.compareTo(p1.sortLetter);
        }
    }
}
