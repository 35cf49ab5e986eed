/*
 * Derives an alphabetic group label from a name and checks query arguments for a download marker.
 */
package com.arcsoft.hrme.utilis;

public class GroupUtils {

    public static final String GROUP_SPEC_OTHERS = "others";


    /**
     * Returns the upper-cased first character when it falls in A to Z, so "apple" gives "A".
     * "9lives" or a name starting with an accented letter gives an empty string, as do null or
     * empty names.
     */
    public static String getGroupName(String name) {
        if (name == null || name.length() == 0) return "";

        char firstCh = name.toUpperCase().charAt(0);
        String result = "";
        if (firstCh <= 'Z' && firstCh >= 'A') {
            result += firstCh;
        } else {
            result = "";
        }

        return result;


    }

    /**
     * Returns true when any argument equals "download". A null array gives false, while a null
     * element throws.
     */
    public static boolean isGetDownloadedItem(String[] selectionArgs) {

        if (selectionArgs != null) {
            for (String s : selectionArgs) {
                if (s.equals("download")) {
                    return true;
                }
            }

        }
        return false;

    }
}
