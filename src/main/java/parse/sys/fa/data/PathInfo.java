/*
 * Holds one path as its relative form, its absolute form, the root it belongs to and an int level,
 * all set by the constructor and replaceable through final accessors; nothing checks that the
 * three strings agree.
 */
package parse.sys.fa.data;

public class PathInfo
{
    private String m_RelativePath;
    
	private String m_AbsolutePath;
	
	private String m_RootPath;

	private int m_Level;
	
	/**
	 * Arguments are stored as given, with no null or range check on any of them.
	 */
	public PathInfo (String relativePath, String absolutePath, String rootPath, int level)
	{
        m_RelativePath = relativePath;
		m_AbsolutePath = absolutePath;
		m_RootPath = rootPath;
		m_Level = level;
	}
	
	public final String getAbsolutePath() {
		return m_AbsolutePath;
	}

	public final void setAbsolutePath(String absolutePath) {
		m_AbsolutePath = absolutePath;
	}

	public final int getLevel() {
		return m_Level;
	}

	public final void setLevel(int level) {
		m_Level = level;
	}

	/**
	 * @return the relativePath
	 */
	public final String getRelativePath() {
		return m_RelativePath;
	}

	/**
	 * @param relativePath the relativePath to set
	 */
	public final void setRelativePath(String relativePath) {
		m_RelativePath = relativePath;
	}

	/**
	 * @return the m_RootPath
	 */
	public final String getRootPath() {
		return m_RootPath;
	}

	/**
	 * @param rootPath the m_RootPath to set
	 */
	public final void setRootPath(String rootPath) {
		m_RootPath = rootPath;
	}	

}
