package mod.sys.fa.data;

/**
 * One include or exclude rule for a file system, selected by fsId and matched by prefix in
 * FileAnalysisConfigInfo.
 */
public class FileActionRestrictionInfo
{
	/**
	 * The type codes are private, so callers of the int constructor and setType must pass 1 or 2
	 * themselves; no other value is rejected.
	 */
	private static final int INCLUDE = 1;
	private static final int EXCLUDE = 2;
	private static final String INCLUDE_STR = "include";
	private static final String EXCLUDE_STR = "exclude";

	private String fsId = null;
	private String dirPattern = null;
	private int type = INCLUDE;
	private String fsType = null; //local fs or remote share
	private String shareIp = null;

	/**
	 * @param fsId
	 * @param dirPattern
	 * @param shareIp
	 * @param fsType
	 * @param Type
	 */
	public FileActionRestrictionInfo(String fsId, String dirPattern, String shareIp, String fsType, int Type)
	{
		this.fsId = fsId;
		this.dirPattern = dirPattern;
		type = Type;
		this.shareIp = shareIp;
		this.fsType = fsType;
	}
	
	public FileActionRestrictionInfo(String fsId, String dirPattern, String shareIp, String fsType, String type)
	{
		this.fsId = fsId;
		this.dirPattern = dirPattern;
		this.shareIp = shareIp;
		this.fsType = fsType;
		// A null or unmatched string leaves the default INCLUDE. Matching ignores case, so
		// "Exclude" gives EXCLUDE.
		if(type != null)
		{
			if(INCLUDE_STR.equalsIgnoreCase(type))
				this.type = INCLUDE;
			else if(EXCLUDE_STR.equalsIgnoreCase(type))
				this.type = EXCLUDE;
		}
	}

	/**
	 * @param fsId
	 * @param dirPattern
	 */
	public FileActionRestrictionInfo(String fsId, String dirPattern)
	{
		this.fsId = fsId;
		this.dirPattern = dirPattern;
		this.type = INCLUDE;
	}

	/**
	 * @return the dirPattern
	 */
	public String getDirPattern()
	{
		return dirPattern;
	}

	/**
	 * @param dirPattern the dirPattern to set
	 */
	public void setDirPattern(String dirPattern)
	{
		this.dirPattern = dirPattern;
	}

	/**
	 * @return the fsId
	 */
	public String getFsId()
	{
		return fsId;
	}

	/**
	 * @param fsId the fsId to set
	 */
	public void setFsId(String fsId)
	{
		this.fsId = fsId;
	}

	/**
	 * @return the type
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * @return the shareIp
	 */
	public String getShareIp()
	{
		return shareIp;
	}

	/**
	 * @param shareIp the shareIp to set
	 */
	public void setShareIp(String shareIp)
	{
		this.shareIp = shareIp;
	}

	/**
	 * @return the fsType
	 */
	public String getFsType()
	{
		return fsType;
	}

	/**
	 * @param fsType the fsType to set
	 */
	public void setFsType(String fsType)
	{
		this.fsType = fsType;
	}
	
	public String getDisplayString()
	{
		// The separators differ, " | " then "|"; for example "C: | temp|local_fs". The share IP
		// and the type are not shown.
		return (fsId + " | " + dirPattern + "|" + fsType);
	}

}
