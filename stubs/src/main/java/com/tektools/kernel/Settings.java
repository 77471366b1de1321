// Stand-in for the host kernel's module settings: values of the module's configuration by key,
// numbers checked against their range.
package com.tektools.kernel;

import org.apache.log4j.Logger;

public class Settings {

    private static final String CLASS_NAME_PREFIX = "Settings: ";

    private static Logger m_Logger = Logger.getLogger(Settings.class.getName());

    /** The value of the key, or null when it is not set. */
    public String getValue(String key) {
        return Module.getOption(key);
    }

    /** The key's value when it is a number within [min, max]; otherwise the default. */
    public long getLong(long min, long max, long dflt, String key, boolean logInvalid) {
        String value = getValue(key);
        if (value == null) {
            return dflt;
        }
        try {
            long number = Long.parseLong(value);
            if (number >= min && number <= max) {
                return number;
            }
            if (logInvalid) {
                m_Logger.warn(CLASS_NAME_PREFIX + key + "=" + value + " is out of range [" + min + ", " + max + "], using " + dflt);
            }
        } catch (NumberFormatException nfe) {
            if (logInvalid) {
                m_Logger.warn(CLASS_NAME_PREFIX + key + "=" + value + " is not a number, using " + dflt);
            }
        }
        return dflt;
    }

    public int getInteger(int min, int max, int dflt, String key, boolean logInvalid) {
        return (int) getLong(min, max, dflt, key, logInvalid);
    }
}
