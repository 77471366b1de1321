// Stand-in for the server host's collectible: one archive received from a device (its name, the
// device id and OS type, the file that holds it) and the object kept from preamble to postamble.
package com.tektools.utils;

import java.io.File;

public class Collectible
{
    private String m_ArchiveName;
    private int m_DeviceId;
    private String m_OsType;
    private File m_File;
    private Object m_Object;

    public Collectible(String archiveName, int deviceId, String osType, File file)
    {
        m_ArchiveName = archiveName;
        m_DeviceId = deviceId;
        m_OsType = osType;
        m_File = file;
    }

    public String getArchiveName()
    {
        return m_ArchiveName;
    }

    public int getDeviceId()
    {
        return m_DeviceId;
    }

    public String getOsType()
    {
        return m_OsType;
    }

    /** the archive's content */
    public File getFile()
    {
        return m_File;
    }

    public Object getObject()
    {
        return m_Object;
    }

    public void setObject(Object object)
    {
        m_Object = object;
    }
}
