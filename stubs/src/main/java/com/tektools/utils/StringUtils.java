// Stand-in for the host's string utilities: literal replacement, tokenising, integer check, text
// between markers and path separator normalising.
package com.tektools.utils;

import java.io.File;
import java.util.StringTokenizer;

public class StringUtils {

    /** Replaces the first occurrence of find (all of them when replaceAll), literally. */
    public static String replaceString(String src, String find, String repl, boolean replaceAll) {
        if (src == null || find == null || find.length() == 0 || repl == null) {
            return src;
        }
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int at;
        while ((at = src.indexOf(find, from)) >= 0) {
            sb.append(src, from, at).append(repl);
            from = at + find.length();
            if (!replaceAll) {
                break;
            }
        }
        return sb.append(src.substring(from)).toString();
    }

    /** The number of non-empty tokens between delimiters. */
    public static int getNumberOfTokens(String s, String delim) {
        return new StringTokenizer(s, delim).countTokens();
    }

    /** The first count non-empty tokens, or null when there are fewer (or count is not positive). */
    public static String[] getFieldSetFromString(String s, int count, String delim) {
        StringTokenizer st = new StringTokenizer(s, delim);
        if (count <= 0 || st.countTokens() < count) {
            return null;
        }
        String[] fields = new String[count];
        for (int i = 0; i < count; i++) {
            fields[i] = st.nextToken();
        }
        return fields;
    }

    /** True for a (possibly negative) int. */
    public static boolean isInteger(String s) {
        if (s == null) {
            return false;
        }
        try {
            Integer.parseInt(s.trim());
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /** The text after the first start and before the next end (end null: to the end); null if start is absent. */
    public static String getStringBetweenStrings(String s, String start, String end) {
        if (s == null || start == null) {
            return null;
        }
        int begin = s.indexOf(start);
        if (begin < 0) {
            return null;
        }
        begin += start.length();
        int stop = (end == null) ? -1 : s.indexOf(end, begin);
        return stop < 0 ? s.substring(begin) : s.substring(begin, stop);
    }

    /** Both '/' and '\' become this platform's separator; length and positions stay. */
    public static String normalizeFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
