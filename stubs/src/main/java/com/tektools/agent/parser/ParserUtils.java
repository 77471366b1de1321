// Stand-in for the host framework's ParserUtils: setting values as booleans.
package com.tektools.agent.parser;

public class ParserUtils {

    private ParserUtils() {
    }

    /** "true", "yes", "on" and "1" (any case, blanks trimmed) are true; anything else and null are false. */
    public static boolean to_boolean(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim().toLowerCase();
        return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
    }
}
