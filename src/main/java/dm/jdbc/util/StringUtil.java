/*
 * Small string helpers: split cuts at any one of several separator characters and keeps empty
 * tokens, and isNotEmpty tests for a non-null, non-empty string.
 */
package dm.jdbc.util;

import java.util.ArrayList;

public class StringUtil {
    /**
     * Splits at every character of separators. Two adjacent separators leave an empty token
     * between them, so "12:00:00 +08:00" split at ": +" gives 12, 00, 00, "", 08, 00.
     */
    public static String[] split(String s, String separators) {
        ArrayList tokens = new ArrayList();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (separators.indexOf(s.charAt(i)) != -1) {
                tokens.add(s.substring(start, i));
                start = i + 1;
            }
        }
        // The text after the last separator is always added, so "" gives one empty token and "a:"
        // gives "a" and "".
        tokens.add(s.substring(start));
        return (String[]) tokens.toArray(new String[tokens.size()]);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
