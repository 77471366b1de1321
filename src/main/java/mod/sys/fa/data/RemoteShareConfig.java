/*
 * Adds three strings for a remote share to the path settings: a share IP, a device ID and an
 * access type, each stored as given with no checks.
 */
package mod.sys.fa.data;

public class RemoteShareConfig extends PathConfig
{
	/**
	 * ShareIP
	 */
	private String m_ShareIP;
	
	private String m_DeviceId;
	
	private String m_AccessType;
	
	public RemoteShareConfig( final String name, final String basePath, final int level, final int fsType, final String shareIP, final String deviceId, final String accessType )
	{
		super( name, basePath, level, fsType );
		m_ShareIP = shareIP;
		m_DeviceId = deviceId;
		m_AccessType = accessType;
	} // end constructor

	/**
	 * The share IP accessors are final like the inherited ones, while the device ID and access
	 * type accessors can still be overridden.
	 */
	public final String getShareIP()
	{
		return m_ShareIP;
	} // end getShareIP
	
	public final void setShareIP( final String shareIP )
	{
		m_ShareIP = shareIP;
	} // end setShareIP

	public String getDeviceId()
	{
		return m_DeviceId;
	}

	public void setDeviceId( String deviceId )
	{
		m_DeviceId = deviceId;
	}

	public String getAccessType()
	{
		return m_AccessType;
	}

	public void setAccessType( String accessType )
	{
		m_AccessType = accessType;
	}
}
