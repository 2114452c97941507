/*
 * Orders contacts by sortLetter with "@" first and "#" last, and compares other letters as
 * strings, so "@" < "A" < "Z" < "#". Both sortLetter values must be non-null.
 */
package com.tuya.smart.common;

import java.util.Comparator;

public class ContactComparator implements Comparator {

        public int compare(Object o1, Object o2) {
        return compareSortKeys((Contact) o1, (Contact) o2);
    }

    public int compareSortKeys(Contact left, Contact right) {

        if (left.sortLetter.equals(right.sortLetter)) {
            return 0;
        } else if (left.sortLetter.equals("@") || right.sortLetter.equals("#")) {
            return -1;
        } else if (left.sortLetter.equals("#") || right.sortLetter.equals("@")) {
            return 1;
        } else {

            return left.sortLetter.compareTo(right.sortLetter);
        }
    }
}
