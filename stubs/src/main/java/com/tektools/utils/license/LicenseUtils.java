// Stand-in for the licence server client. There is no licence server here: it always refuses.
// No key, setting, date or start makes it pass.
package com.tektools.utils.license;

import org.apache.log4j.Logger;

public final class LicenseUtils
{
    private static final String CLASS_NAME_PREFIX = "LicenseUtils: ";

    private static Logger m_Logger = Logger.getLogger(LicenseUtils.class.getName());

    private static final LicenseUtils m_Instance = new LicenseUtils();

    private LicenseUtils()
    {
    }

    public static LicenseUtils getInstance()
    {
        return m_Instance;
    }

    public boolean isServerLicensed()
    {
        m_Logger.warn(CLASS_NAME_PREFIX + "no server licence: refused");
        return false;
    }
}
