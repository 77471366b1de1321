/*
 * Holds the four settings every configured path shares: name, base path, level and filesystem
 * type. Being abstract, it is built only through a subclass constructor, and its accessors are all
 * final, so subclasses add fields but cannot change how these four are handled.
 */
package mod.sys.fa.data;

public abstract class PathConfig
{
	private String m_Name;
	private String m_BasePath;
	private int    m_Level;
	private int    m_FSType;
	
	/**
	 * Stores each argument as given, without null or range checks.
	 */
	public PathConfig(final String name, final String basePath, final int level , final int fsType)
	{
		m_Name     = name;
		m_BasePath = basePath;
		m_Level    = level;
		m_FSType   = fsType;
	} // end constructor
	
	public final String getBasePath()
	{
		return m_BasePath;
	} // end getBasePath
	
	public final void setBasePath( final String basePath )
	{
		m_BasePath = basePath;
	} // end setBasePath
	
	public final int getLevel()
	{
		return m_Level;
	} // end getLevel
	
	public final void setLevel( final int level )
	{
		m_Level = level;
	} // end setLevel

	public final String getName()
	{
		return m_Name;
	} // end getName

	public final void setName( final String name )
	{
		m_Name = name;
	} // end setName
	
	public final int getFSType()
	{
		return m_FSType;
	} // end getFSType
	
	public final void setFSType( final int fsType )
	{
		m_FSType = fsType;
	} // end setFSType 
}
