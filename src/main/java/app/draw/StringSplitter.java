/*
 * Splits a string at every occurrence of a delimiter and keeps empty pieces: "a,,b" gives "a", "",
 * "b", and "a," gives "a" and "".
 */
package app.draw;

import java.util.Vector;

public final class StringSplitter {
    public static String[] split(String string, String delimiter) {
        Vector parts = new Vector();
        int start = 0;
        int end = string.indexOf(delimiter);

        String result[] = null;
        while (end < string.length() && end != -1) {
            parts.addElement(string.substring(start, end));
            start = end + delimiter.length();
            end = string.indexOf(delimiter, end + delimiter.length());
        }
        // The text after the last delimiter is always added, so n delimiters give n+1 parts and no
        // delimiter gives the whole string.
        parts.addElement(string.substring(start));
        result = new String[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            result[i] = (String) parts.elementAt(i);
        }
        return result;
    }
}
