package mod.sys.fa.data;

import data.sys.fa.FaModuleConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import mod.sys.fa.utils.FileAnalysisUtils;

import org.apache.log4j.Logger;

/**
 *    This class is simply a data structure that holds the File Analyser configuration values.
 */
public class FileAnalysisConfigInfo implements FaModuleConstants
{
	// Cache sizes and flush rates
	private final long m_UserInfoCacheMaxNumEntries;
	private final long m_FileTypeInfoCacheMaxNumEntries;
	private final long m_FileTypeExtCacheMaxNumEntries;
	private final long m_UserFileTypeCacheMaxNumEntries;
	private final long m_DirStatsInfoCacheMaxNumEntries;
	private final long m_DirsInfoCacheMaxNumEntries;
	private final long m_InodeNumCacheMaxNumEntries;
	private final int  m_XmlFlushRate;
	private final int  m_DpFlushRate;
	
	// Scheduling values
	private final int m_FaStartHour;
	private final int m_FaStartMin;			// For scheduling a concrete analysis startup time 
	private final String m_FaFrequency;		// For periodically rerunning the analysis
	
	/** Indicates whether or not data collected by FA reflects remote shares ownership. */
	private final boolean m_RemoteSharesOwnership;
	/** Indicates whether or not data collected by FA will use BUP privilege. */	
	private final boolean m_UseBupPrivilege;
	
	/**
	 * Final fixes only the references: arrays and collections are stored and returned as given, so
	 * callers of the getters can change their contents.
	 */
	private final int[] m_FileAgeCategories;
	private final Vector m_ExcludedFileSystemIDs;
	
	private final List m_LocalPaths;
	private final List m_RemoteShares;
	private final List m_FileActionRestrictions;
	private final boolean m_ShowSizeOnDisk;
	/**
	 * An instance logger used by getFileActionRestrictionForFs to trace each comparison.
	 */
	private Logger m_Logger = Logger.getLogger(FileAnalysisConfigInfo.class.getName());

	/**
	 * Constructs the File Analyser configuration data holder.
	 * @param userInfoCacheMaxNumEntries is the maximum number of users
	 * @param fileTypeInfoCacheMaxNumEntries is the maximum number of file types
	 * @param fileTypeExtCacheMaxNumEntries  is the maximum number of file types extensions
	 * @param userFileTypeCacheMaxNumEntries is the maximum number of user file types
	 * @param dirStatsInfoCacheMaxNumEntries is the maximum number of directory stats
	 * @param dirsInfoCacheMaxNumEntries is the maximum number of directory infos
	 * @param inodeNumCacheMaxNumEntries is the max size of the ino for path information
	 * @param xmlFlushRate is the XML file system flush rate
	 * @param dpFlushRate is the dp flush rate
	 * @param faStartHour is the hour at which the analysis starts
	 * @param faStartMin is the minute at which the analysis starts
	 * @param faFrequency is the frequency of the analysis
	 * @param fileAgeCategories array of file age category values (int)
	 * @param excludedFileSystemIDs Vector of excluded File System IDs (String)
	 * @param localPaths List of absolute local paths
	 * @param remoteShares List of remote shares FS IDs(String)	 
	 * @param fileActionRestrictons List of file action restrictions
	 * @param remoteSharesOwnership indicates whether or not data collected by FA reflects remote shares ownership
	 * @param useBupPrivilege indicates whether or not BUP privilege will be used
	 * @param showSizeOnDisk indicates whether or not size on disk is shown
	 */
	public FileAnalysisConfigInfo( long userInfoCacheMaxNumEntries,
								   long fileTypeInfoCacheMaxNumEntries,
								   long fileTypeExtCacheMaxNumEntries,
								   long userFileTypeCacheMaxNumEntries,
								   long dirStatsInfoCacheMaxNumEntries,
								   long dirsInfoCacheMaxNumEntries,
								   long inodeNumCacheMaxNumEntries,
								   int  xmlFlushRate,	
								   int  dpFlushRate,
								   int  faStartHour,
								   int  faStartMin,
								   String faFrequency,
								   int[] fileAgeCategories,
								   Vector excludedFileSystemIDs,
								   List localPaths,
								   List remoteShares,
								   List fileActionRestrictons,								   
								   boolean remoteSharesOwnership,
								   boolean useBupPrivilege,
								   boolean showSizeOnDisk)
	{
		// All values are stored without range checks; start hour, minute and frequency are not
		// validated here.
		m_UserInfoCacheMaxNumEntries = userInfoCacheMaxNumEntries;
		m_FileTypeInfoCacheMaxNumEntries = fileTypeInfoCacheMaxNumEntries;
		m_FileTypeExtCacheMaxNumEntries = fileTypeExtCacheMaxNumEntries;
		m_UserFileTypeCacheMaxNumEntries = userFileTypeCacheMaxNumEntries;
		m_DirStatsInfoCacheMaxNumEntries = dirStatsInfoCacheMaxNumEntries;
		m_DirsInfoCacheMaxNumEntries = dirsInfoCacheMaxNumEntries;
		m_InodeNumCacheMaxNumEntries = inodeNumCacheMaxNumEntries;
		m_XmlFlushRate = xmlFlushRate;
		m_DpFlushRate = dpFlushRate;
		m_FaStartHour = faStartHour;
		m_FaStartMin = faStartMin;
		m_FaFrequency = faFrequency;
		m_FileAgeCategories = fileAgeCategories;
		m_ExcludedFileSystemIDs = excludedFileSystemIDs;
		m_LocalPaths = localPaths;	
		m_RemoteShares = remoteShares;
		m_FileActionRestrictions = fileActionRestrictons;
		m_RemoteSharesOwnership = remoteSharesOwnership;
		m_UseBupPrivilege = useBupPrivilege;
		m_ShowSizeOnDisk = showSizeOnDisk;
	}//end ctor
	
	/**
	 * @return the file age categories.
	 */
	public int[] getFileAgeCategories()
	{
		return m_FileAgeCategories;
	}//end getFileAgeCategories()
	/**
	 * @return the dpFlushRate
	 */
	public int getDpFlushRate()
	{
		return m_DpFlushRate;
	}
	/**
	 * @return the getFileTypeExtCacheMaxNumEntries
	 */
	public long getFileTypeExtCacheMaxNumEntries()
	{
		return m_FileTypeExtCacheMaxNumEntries;
	}
	/**
	 * @return the getFileTypeInfoCacheMaxNumEntries
	 */
	public long getFileTypeInfoCacheMaxNumEntries()
	{
		return m_FileTypeInfoCacheMaxNumEntries;
	}
	/**
	 * @return the getUserFileTypeCacheMaxNumEntries
	 */
	public long getUserFileTypeCacheMaxNumEntries()
	{
		return m_UserFileTypeCacheMaxNumEntries;
	}
	/**
	 * @return the getUserInfoCacheMaxNumEntries
	 */
	public long getUserInfoCacheMaxNumEntries()
	{
		return m_UserInfoCacheMaxNumEntries;
	}
	/**
	 * @return the getInodeNumCacheMaxNumEntries
	 */
	public long getInodeNumCacheMaxNumEntries()
	{
		return m_InodeNumCacheMaxNumEntries;
	}
	/**
	 * @return the getXmlFlushRate
	 */
	public int getXmlFlushRate()
	{
		return m_XmlFlushRate;
	}
	
	/**
	 * @return the getExcludedFileSystemIDs
	 */
	public Vector getExcludedFileSystemIDs()
	{
		return m_ExcludedFileSystemIDs;
	}
	
	/**
	 * @return the getFaStartHour
	 */
	public int getFaStartHour()
	{
		return m_FaStartHour;
	}
	/**
	 * @return the getFaStartMin
	 */
	public int getFaStartMin()
	{
		return m_FaStartMin;
	}
	/**
	 * @return the frequency of the analysis
	 */
	public String getFaFrequency()
	{
		return m_FaFrequency;
	}
	
	/**
	 * @return a List of all the local paths.
	 */
	public List getLocalPaths()
	{
		return m_LocalPaths;
	}
	
	/**
	 * @return a List of all the remote shares FS IDs.
	 */
	public List getRemoteShares()
	{
		return m_RemoteShares;
	}
	
	/**
	 * @return a List of all the file action restrictions.
	 */
	public List getFileActionRestrictions()
	{
		return m_FileActionRestrictions;
	}
	
	/**
	 * @return the dirsInfoCacheMaxNumEntries
	 */
	public final long getDirsInfoCacheMaxNumEntries()
	{
		return m_DirsInfoCacheMaxNumEntries;
	}

	/**
	 * @return the dirStatsInfoCacheMaxNumEntries
	 */
	public final long getDirStatsInfoCacheMaxNumEntries()
	{
		return m_DirStatsInfoCacheMaxNumEntries;
	}

    /**
     * Get the file action restriction related to a particular FileSystem.
     * There can be more than one file action restriction for a particular File System.
     * @param fsInfo : be it local fs or remote share to get the details
     * @return a List of FAR, null if fsInfo is null
     */
    public List getFileActionRestrictionForFs( FileSystemInfo fsInfo )
    {
        // A null fsInfo gives null, but a non-null fsInfo with no match gives an empty list, never
        // null.
        if(fsInfo == null)
            return null;
        FileActionRestrictionInfo farInfo = null;
        List lstSubListOfFARs = new ArrayList();
        String upperCaseFsIn = null;
        // This type string is compared below with "local_fs", "remote_share" and "local_share",
        // ignoring case.
        String fsInType = FileAnalysisUtils.getFSTypeString(fsInfo.getFSType());
        String fsInFsID = fsInfo.getFileSystemID();
        String fsInShareIp = null;
        // 3 is the remote share file system type
        if(fsInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE)
        {
        	// For a remote share the share name replaces the file system ID in the prefix test,
        	// and its share IP must also match.
        	fsInShareIp = fsInfo.getShareIP();
        	fsInFsID = fsInfo.getName();
        }
        
        String farFsID=null;
        String farShareIp = null;
        String farFsType = null;
        String FARFSID = null;
        // With no configured restrictions the result is an empty list.
        if( m_FileActionRestrictions != null)
        {
    		int nSize = m_FileActionRestrictions.size();
    		
    		for(int n=0; n<nSize; n++)
    		{
    			farInfo = (FileActionRestrictionInfo)m_FileActionRestrictions.get(n);
    			// Null entries in the restriction list are skipped.
    			if(farInfo != null)
    			{
    				farFsID = farInfo.getFsId();
    				farShareIp = farInfo.getShareIp();
    				farFsType = farInfo.getFsType();
    				
    				// Every non-null restriction needs a non-null fsId here, or toUpperCase throws
    				// NullPointerException.
    				FARFSID = farFsID.toUpperCase();
    				
                    // Logs three info lines for every restriction examined, including ones that do
                    // not match.
                    m_Logger.info("\t\t FileSystem in = " + fsInFsID + "; FAR FileSystem = " + farFsID);
                    m_Logger.info("\t\t Share IP in = " + fsInShareIp + "; FAR Share Ip = " + farShareIp);
                    m_Logger.info("\t\t FS type in = " + fsInType + "; FAR FileSystem = " + farFsType);

                    // The test is a case-insensitive prefix: restriction "DATA" matches "data",
                    // "Data\x" and "DATA2", but not "mydata".
                    if("local_fs".equalsIgnoreCase(farFsType) && "local_fs".equalsIgnoreCase(fsInType))
    				{
                        if(fsInFsID != null)
                        {
                            upperCaseFsIn = fsInFsID.toUpperCase();
                            if(upperCaseFsIn.startsWith(FARFSID))
                            {
                                lstSubListOfFARs.add( farInfo );                            
                            }
                        }	 				
    				}
    				
    				else if("remote_share".equalsIgnoreCase(farFsType) && "remote_share".equalsIgnoreCase(fsInType))
    				{
    					//for remote share, check for fs as well as ip address
    					if(fsInShareIp != null && fsInShareIp.equals(farShareIp))
    					{
                    		// Reached only when the input's share IP equals the restriction's
                    		// exactly; a null input IP matches nothing.
                    		if(fsInFsID != null)
                    		{
                    			upperCaseFsIn = fsInFsID.toUpperCase();
                                if(upperCaseFsIn.startsWith(FARFSID))
                                {
                                    lstSubListOfFARs.add( farInfo );                            
                                }
                    		}	
    					}
    				}
    				else if ("local_share".equalsIgnoreCase(fsInType) && !"local_share".equalsIgnoreCase(farFsType) && "local_fs".equalsIgnoreCase(farFsType))
    				{
    					// Only local_fs restrictions apply to a local share, and they are tested
    					// against its absolute path rather than its ID. Restrictions typed
    					// local_share are never returned by this method.
    					String sharePath = fsInfo.getAbsolutePath();
    					if(sharePath != null)
    					{
    						upperCaseFsIn = sharePath.toUpperCase();
    						if(upperCaseFsIn.startsWith(FARFSID))
    							lstSubListOfFARs.add(farInfo);
    					}
    				}
    			}
        	}
        }    
        // Matches keep their configured order, and several restrictions can match one file system.
        return lstSubListOfFARs;
    }//end getFileActionRestrictionForFs
    
	/**
	 * The getter for the remote shares ownership flag.
	 * @return returns the remote shares ownership flag
	 */
	public final boolean getRemoteSharesOwnership()
	{
		return m_RemoteSharesOwnership;
	}//end getRemoteSharesOwnership()
	
	/**
	 * The getter for the BUP attribute.
	 * @return returns the BUP attribute flag
	 */
	public final boolean getUseBupPrivilege()
	{
		return m_UseBupPrivilege;
	}//end getUseBupPrivilege()
	
	/**
	 * The getter for "Show Size On Disk" flag.
	 * @return returns the Show Size On Disk flag
	 */
	public final boolean getShowSizeOnDisk()
	{
		return m_ShowSizeOnDisk;
	}//end getShowSizeOnDisk()
}
