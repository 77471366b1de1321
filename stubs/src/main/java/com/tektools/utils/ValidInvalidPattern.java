// Stand-in for the host's pattern factory: a compiled regular expression.
package com.tektools.utils;

import java.util.regex.Pattern;

public class ValidInvalidPattern {

    public static Pattern createPattern(String regex) {
        return Pattern.compile(regex);
    }
}
