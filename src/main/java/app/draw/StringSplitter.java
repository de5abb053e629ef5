package app.draw;

import java.util.Vector;

public final class StringSplitter {
    public static String[] split(String string, String delimiter) {
        Vector beResult = new Vector();
        int start = 0;
        int end = string.indexOf(delimiter);

        String result[] = null;
        while (end < string.length() && end != -1) {
            beResult.addElement(string.substring(start, end));
            start = end + delimiter.length();
            end = string.indexOf(delimiter, end + delimiter.length());
        }
        beResult.addElement(string.substring(start));
        result = new String[beResult.size()];
        for (int i = 0; i < beResult.size(); i++) {
            result[i] = (String) beResult.elementAt(i);
        }
        return result;
    }
}
