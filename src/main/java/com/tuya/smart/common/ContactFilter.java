/*
 * Matches contacts against a search query and derives an upper-case index letter from a name.
 */
package com.tuya.smart.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactFilter {
    PinyinHelper helper;
    String lastQuery = "";

    public ContactFilter() {
        helper = PinyinHelper.getInstance();

    }


    /**
     * Returns the first non-blank character upper-cased when it is A-Z, an empty string otherwise,
     * and null for null or blank input. " beijing" gives "B", while a name starting with a Chinese
     * character gives "".
     */
    public String getSortLetter(String str) {
        String sortKey = null;
        if (str != null && !"".equals(str.trim())) {

            String sort = str.trim().substring(0, 1).toUpperCase(
                    Locale.CHINESE);
            if (sort.matches("[A-Z]")) {
                sortKey = sort.toUpperCase(Locale.CHINESE);
            } else {
                sortKey = "";
            }
        }

        return sortKey;
    }


    public List<Contact> filterContacts(String query,
                                        List<Contact> lstAllContact) {
        List<Contact> lstFilteredContact = new ArrayList<>();

        // A query made only of digits, plus signs and spaces is a code search: "+86 " becomes "86"
        // and is looked for in searchCode, while countryName is checked with the raw query. An
        // empty query fails this pattern, and in the text branch every contact then matches.
        if (query.matches("[0-9+ ]+")) {
            String queryStr = query.replaceAll("[+ ]", "");

            for (Contact contact : lstAllContact) {

                // Contacts lacking a code or a name are skipped in both branches.
                if (contact.countryCode == null
                        || contact.countryName == null) {
                    continue;
                }

                if ((contact.searchCode.contains(queryStr))
                        || contact.countryName.contains(query)) {

                    if (!lstFilteredContact.contains(contact)) {
                        lstFilteredContact.add(contact);
                    }
                }
            }
        } else {
            for (Contact contact : lstAllContact) {

                if ((contact.countryCode == null)
                        || contact.countryName == null) {
                    continue;
                }

                // Case-insensitive substring match on the name, on sortKey with spaces removed, on
                // the full pinyin and on the initials. sortKey must be non-null here.
                if (contact.countryName.toLowerCase(Locale.CHINESE)
                        .contains(query.toLowerCase(Locale.CHINESE))
                        || contact.sortKey
                        .toLowerCase(Locale.CHINESE)
                        .replace(" ", "")
                        .contains(query.toLowerCase(Locale.CHINESE))
                        || contact.details.fullPinyin.toLowerCase(
                        Locale.CHINESE).contains(
                        query.toLowerCase(Locale.CHINESE))
                        || contact.details.initials.toLowerCase(
                        Locale.CHINESE).contains(
                        query.toLowerCase(Locale.CHINESE))
                        ) {

                    if (!lstFilteredContact.contains(contact)) {

                        lstFilteredContact.add(contact);
                    }
                }
            }
        }

        return lstFilteredContact;
    }

}
