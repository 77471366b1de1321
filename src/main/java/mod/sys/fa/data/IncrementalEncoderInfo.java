package mod.sys.fa.data;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.os.OSUtils;

import data.sys.fa.FaModuleConstants;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mod.sys.fa.OSFileAnalysis;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Incremental Encoder info keeps the information about the incremental encoder files of a filesystem:
 * the file names of the incremental encoder file and of the user index info cache file, their sizes and
 * last modification times, and the start and end time of the scan.
 */
public class IncrementalEncoderInfo  implements Externalizable, FaModuleConstants
{
	// Serial Version UID
	private static final long			serialVersionUID			= 6162624207415650678L;
	
	/**
	 * Constant 
	 */
	private static final String CLASS_NAME_PREFIX				= "IncrementalEncoderInfo : ";

	/**
	 * Logger
	 */
	private Logger						m_Logger					= Logger.getLogger(IncrementalEncoderInfo.class.getName());

	/**
	 * File Name of the incremental encoder info file.
	 */
	private String						m_IncEncFileName			= null;

	/**
	 * File Name of the user index info cache file.
	 */
	private String						m_UserIndexInfoCacheFileName		= null;
	
	/**
	 * Last Modification Time in Milli Seconds of the incEnc file
	 */
	private long						m_IncEncFileLastModTimeInMS;
	
	/**
	 * Total Size in Bytes of the incEnc file
	 */
	private long						m_IncEncFileSizeInBytes;
	
	/**
	 * Last Modification Time in Milli Seconds of the UIIC file
	 */
	private long						m_UIICFileLastModTimeInMS;
	
	/**
	 * Total Size in Bytes of the UIIC file
	 */
	
	private long						m_UIICFileSizeInBytes;
	
	/**
	 * Start Time of IncEnc file generation.
	 */
	private long						m_ScanStartTime;
	
	/**
	 * End Time of IncEnc file generation.
	 */
	private long						m_ScanEndTime;
	
	/**
	 * Default Constructor
	 *
	 */
	public IncrementalEncoderInfo() 
	{
		
	}
	
	/**
	 * Constructs the IncrementalEncoderInfo class with all the given inputs
	 * 
	 * @param incEncFileName
	 * @param userIndexInfoCacheName
	 */
	public IncrementalEncoderInfo( String incEncFileName, String userIndexInfoCacheName) 
	{
		// A name ending in neither ".current" nor ".dat" gets ".dat" added, so "fs1_inc" becomes
		// "fs1_inc.dat" while "fs1_inc.current" is kept as is. A null name throws
		// NullPointerException here.
		if( !incEncFileName.endsWith( ".current" ) && !incEncFileName.endsWith( ".dat" ) )
		{
			m_IncEncFileName = incEncFileName+".dat";
		}
		else
		{
			m_IncEncFileName = incEncFileName;
		}
		if( !userIndexInfoCacheName.endsWith( ".current" ) && !userIndexInfoCacheName.endsWith( ".dat" ) )
		{
			m_UserIndexInfoCacheFileName = userIndexInfoCacheName+".dat";
		}
		else
		{
			m_UserIndexInfoCacheFileName = userIndexInfoCacheName;
		}
		
		this.m_IncEncFileLastModTimeInMS = 0;
		this.m_IncEncFileSizeInBytes = 0;
		this.m_ScanStartTime = 0;
		this.m_ScanEndTime = 0;
		
	}	
	
	
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal( ObjectOutput outStream ) throws java.io.IOException 
	{
		// The write order must match readExternal field by field. writeUTF throws
		// NullPointerException on null, so both file names must be set before writing.
		outStream.writeUTF( m_IncEncFileName );
		outStream.writeUTF( m_UserIndexInfoCacheFileName );
		outStream.writeLong( m_IncEncFileLastModTimeInMS );
		outStream.writeLong( m_IncEncFileSizeInBytes );
		outStream.writeLong( m_UIICFileLastModTimeInMS );
		outStream.writeLong( m_UIICFileSizeInBytes );
		
		// The scan times are written last so that readExternal can fall back to zero when they are
		// absent.
		try
		{
			outStream.writeLong( m_ScanStartTime );
			outStream.writeLong( m_ScanEndTime );
			
		}
		catch( Exception ie )
		{
			m_Logger.info( CLASS_NAME_PREFIX+" Exception is : " , ie );
			throw ie;
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal( ObjectInput inStream ) throws java.io.IOException, ClassNotFoundException 
	{
		m_IncEncFileName = inStream.readUTF();
		m_UserIndexInfoCacheFileName = inStream.readUTF();
		m_IncEncFileLastModTimeInMS = inStream.readLong();
		m_IncEncFileSizeInBytes = inStream.readLong();
		m_UIICFileLastModTimeInMS = inStream.readLong();
		m_UIICFileSizeInBytes = inStream.readLong();
		
		// Older data may lack the scan times
		try
		{
			m_ScanStartTime = inStream.readLong();
			m_ScanEndTime = inStream.readLong();
		}
		catch( Exception ie )
		{
			// Any failure while reading the scan times, such as reaching the end of the data,
			// leaves both at zero.
			m_ScanStartTime = 0;
			m_ScanEndTime = 0;
		}
	}
	
	public String getUserIndexInfoCacheFileName()
	{
		return m_UserIndexInfoCacheFileName;
	}
	
	public void setUserIndexInfoCacheFileName( String userIndexInfoCacheFileName )
	{
		m_UserIndexInfoCacheFileName = userIndexInfoCacheFileName;
	}
	
	public long getIncEncFileLastModTimeInMS()
	{
		return m_IncEncFileLastModTimeInMS;
	}
	
	public void setIncEncFileLastModTimeInMS( long incEncFileLastModTimeInMS )
	{
		m_IncEncFileLastModTimeInMS = incEncFileLastModTimeInMS;
	}
	
	public long getIncEncFileSizeInBytes()
	{
		return m_IncEncFileSizeInBytes;
	}
	
	public void setIncEncFileSizeInBytes( long incEncFileSizeInBytes )
	{
		m_IncEncFileSizeInBytes = incEncFileSizeInBytes;
	}
	public long getUIICFileLastModTimeInMS()
	{
		return m_UIICFileLastModTimeInMS;
	}
	
	public void setUIICFileLastModTimeInMS( long uiicFileLastModTimeInMS )
	{
		m_UIICFileLastModTimeInMS = uiicFileLastModTimeInMS;
	}
	
	public long getUIICFileSizeInBytes()
	{
		return m_UIICFileSizeInBytes;
	}
	
	public void setUIICFileSizeInBytes( long uiicFileSizeInBytes )
	{
		m_UIICFileSizeInBytes = uiicFileSizeInBytes;
	}


	/**
	 * Loads the entries of the overhead file into the incremental encoder map of the given instance,
	 * marking them as ':old', and drops map entries of filesystems that are no longer listed.
	 * 
	 * @param osFaInstance
	 * @throws IOException 
	 * @throws Exception 
	 */
	public void updateOverheadEntries(OSFileAnalysis osFaInstance) throws IOException, Exception
	{
		// Tracks whether any entry was loaded, which decides if the overhead file is rewritten.
		boolean updated = false;
		/* Update overhead file contents */
		//Create new tmpFAOverheadInfoDP instance to edit the overhead information in API operation
		DataPersistor tmpFAOverheadInfoDP = OSFileAnalysis.getOverheadFileObject();
		// Starts empty, so a missing or empty overhead file loads nothing.
		Map tmpIncEncInfoMap = new HashMap();
		
		//Get Incremental map from the OsFileAnalysis instance
		Map osFaIncEncInfoMap = osFaInstance.getIncEncInfoMap();
		// Locks are taken map first, then persistor. Keep this order in any code that nests these
		// two locks, or two threads can deadlock.
		synchronized (osFaIncEncInfoMap)
		{
			//Get lock on temporary overhead datapersistor
			synchronized (tmpFAOverheadInfoDP)
			{
				// Extract overhead info only if the overhead file size is greater that 0, else
				// get a warning message and do nothing.
				if (tmpFAOverheadInfoDP.getSize() > 0)
				{
					// Get FAOverheadInfo Object from overhead file
					FAOverheadInfo tmpFAOverheadInfo = (FAOverheadInfo) tmpFAOverheadInfoDP.read();
					// Get IncEncInfoMap from FAOverheadInfo and load it in temporary map
					tmpIncEncInfoMap = tmpFAOverheadInfo.getIncEncInfoMap();
				}
				else
				{
					// Only a warning. The map stays empty, nothing is written, and only the
					// filesystem pruning below runs.
					this.m_Logger.warn(CLASS_NAME_PREFIX + "The FA overhead info file ("
							+ tmpFAOverheadInfoDP.getIdentifier()
							 + ") was empty or did not exist.");
				}
				
				//If Temporary map is not empty then load them in to OSFA Instance
				if (!tmpIncEncInfoMap.isEmpty())
				{
					// Iterate the tmpIncEncInfoMap
					Iterator iter = tmpIncEncInfoMap.keySet().iterator();
					while (iter.hasNext())
					{
						String key = (String) iter.next();
						//Store the entry under a key ending with ':old'
						IncrementalEncoderInfo retIncEncInfo = (IncrementalEncoderInfo) tmpIncEncInfoMap.get(key);
						// Keys from the file are stored in the map under ':old'. "fs1:current" and
						// "fs1" both become "fs1:old", and "fs1:old" stays as is. The put replaces
						// any ':old' entry already in the map for that filesystem.
						if (key.endsWith(":current"))
						{
							osFaIncEncInfoMap.remove(key);
							key = key.replaceAll(":current", ":old");
							osFaIncEncInfoMap.put(key, retIncEncInfo);
							this.m_Logger.info("Inside updateOverheadEntries method : new key is : " + key + " and added to map");
							updated = true;
							
						}
						else if( !key.endsWith(":old") )
						{
							osFaIncEncInfoMap.remove(key);
							key = key + ":old";
							osFaIncEncInfoMap.put(key, retIncEncInfo);
							this.m_Logger.info("Inside updateOverheadEntries method : After upgrading new key is : " + key + " and added to map");
							updated = true;
							
						}
						else if (key.endsWith(":old"))
						{
							osFaIncEncInfoMap.put(key, retIncEncInfo);
							updated = true;
						}
						
						// The entry was already put into the map as this same object, so the
						// suffix added here is seen through the map. A name like "x.current"
						// becomes "x.current.dat".
						String incEncFileName = retIncEncInfo.getIncEncFileName();
						if( !incEncFileName.endsWith( ".dat" ) )
						{
							retIncEncInfo.setIncEncFileName( incEncFileName+".dat" );
						}
						String userCacheFileName = retIncEncInfo.getUserIndexInfoCacheFileName();
						if( !userCacheFileName.endsWith( ".dat" ) )
						{
							retIncEncInfo.setUserIndexInfoCacheFileName( userCacheFileName+".dat" );
						}
						
					}
				}
				
				//write the updated map to the overhead information file
				if (updated)
				{
					// Writes the whole in-memory map, including entries that did not come from the
					// file.
					tmpFAOverheadInfoDP.write(new FAOverheadInfo(osFaIncEncInfoMap));	
				}
				
				// If Old Filesystem name which exists in IncEncInfoMap is not present in the 
				// List of FileSystem Handles then delete them from IncEncInfoMap
				
				//Iterate the locally stored incremental map
				Iterator Iter = osFaIncEncInfoMap.keySet().iterator();
				// When no filesystems are listed, no key is removed.
				while(Iter.hasNext() && !osFaInstance.getListOfFileSystems().isEmpty())
				{
					boolean flag = false;
					String key = (String)Iter.next();
					//Get filesystem handles 
					Iterator fsIter = osFaInstance.getListOfFileSystems().iterator();
					while (fsIter.hasNext())
					{
						FileSystemInfo fsInfo = (FileSystemInfo) fsIter.next();
						String fsName = "";
						
						//Filesystem type 3 on Unix is keyed by the share IP and the lowercase relative path
						if(fsInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE && OSUtils.isOSUnix()){
							fsName = fsInfo.getShareIP() + fsInfo.getRelativePath().toLowerCase();
						}
						//Filesystem types 1 and 2 are keyed by the relative path as it is
						else if( fsInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE || fsInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE )
						{	
							fsName = fsInfo.getRelativePath();
						}
						//All others are keyed by the lowercase filesystem ID
						else
						{
							fsName = fsInfo.getFileSystemID().toLowerCase();
						}
						
						// Keys match case-insensitively, either bare or with ':old' or ':current'.
						// For example, fsName "fs1" matches "FS1:old".
						if(key.equalsIgnoreCase(fsName)||key.equalsIgnoreCase(fsName + ":old")||key.equalsIgnoreCase(fsName+":current"))
						{
							flag = true;
						}
					}
					if(!flag)
					{
						Iter.remove();
					}
				}
				//close temporary overhead file
				tmpFAOverheadInfoDP.close();
			}
		}
	}
	
	//This function will modify the filesystem name from 'SharedIP/SharedName/' to 'sharedIP/SharedName/:current' if not rule only analysis
	//otherwise 'SharedIP/SharedName/:old' 
	public String getFileSystemNameFromIncEncMap(String fileSystem, boolean ruleOnlyAnalysis)
	{
		if(ruleOnlyAnalysis)
		{
			fileSystem = fileSystem + ":old";
		}
		else
		{
			fileSystem = fileSystem + ":current";
		}
		return fileSystem;
	}
	

	//Renames the '.current' data files of the given filesystem to names without '.current', deleting
	//previous files with those names, and removes the filesystem's ':old' entry from the map
	/**
	 * @param fsName filesystem name
	 * @param osFaInstance instance holding the incremental encoder map
	 * @throws Exception 
	 */
	public void renameAndDeleteOldDataFiles( String fsName, OSFileAnalysis osFaInstance) throws Exception
	{
		// The fsName lock below only blocks callers that pass the same String instance. Equal but
		// distinct strings do not exclude each other.
		Map osFaIncEncMap = osFaInstance.getIncEncInfoMap();
		//lock on filesystem name
		synchronized(fsName)
		{
			//Create new tmpFAOverheadInfoDP instance to edit the overhead information in API operation
			DataPersistor tmpFAOverheadInfoDP = Module.getPersistorProvider().getDataPersistor("fa_overhead_info");
			// Starts empty, so an empty overhead file adds nothing to the map.
			Map incEncInfoMap = new HashMap();
			synchronized (tmpFAOverheadInfoDP)
			{
				// Extract overhead info only if the overhead file size is greater that 0
				if (tmpFAOverheadInfoDP.getSize() > 0)
				{
					// Get FAOverheadInfo Object from overhead file
					FAOverheadInfo tmpFAOverheadInfo = (FAOverheadInfo) tmpFAOverheadInfoDP.read();
					// Get IncEncInfoMap from FAOverheadInfo and load it in temporary map
					incEncInfoMap = tmpFAOverheadInfo.getIncEncInfoMap();
					
				}
				// notifyAll must stay inside the synchronized block, or it throws
				// IllegalMonitorStateException.
				tmpFAOverheadInfoDP.notifyAll();

			}
			// Open file system and replace the old incremental encoder name 
			// with the new name.
			this.m_Logger.debug(CLASS_NAME_PREFIX+" Hashmap from overhead file : "+incEncInfoMap);
			// lock on OS File Analysis incremental encode map
			synchronized(osFaIncEncMap)
			{	
					//Iterate the temporary map and load them in osFaInstance 
					Iterator setIter = incEncInfoMap.keySet().iterator();
					// Entries from the file are added only for keys not yet in the map, so entries
					// already in memory take precedence.
					while(setIter.hasNext())
					{
						String key =(String)setIter.next();
						if(!osFaIncEncMap.containsKey(key))
						{
							osFaIncEncMap.put(key, incEncInfoMap.get(key));
						}
					}
					String oldIncEncFileName = "";
					String oldUserIndexFileName = "";
					Iterator IncEncIter = osFaIncEncMap.keySet().iterator();
					while(IncEncIter.hasNext())
					{
						String key = (String)IncEncIter.next();
						if(key.equalsIgnoreCase(fsName + ":current"))
						{
							oldIncEncFileName = "";
							oldUserIndexFileName = "";
							IncrementalEncoderInfo incEncInfo = (IncrementalEncoderInfo)osFaIncEncMap.get(key);
							oldIncEncFileName = incEncInfo.getIncEncFileName();
							oldUserIndexFileName = incEncInfo.getUserIndexInfoCacheFileName();
							String newIncEncFileName = "";
							String newUserIndexFileName = "";
							int Index = 0;
							//The new name is the part of the old name before '.current'
							if( ( Index = oldIncEncFileName.indexOf(".current") ) != -1 ) 
							{
								newIncEncFileName = oldIncEncFileName.substring(0, Index);
								incEncInfo.setIncEncFileName(newIncEncFileName);
								Index = 0;
							}
							
							Index = 0 ;
							//The new name is the part of the old name before '.current'
							if( ( Index = oldUserIndexFileName.indexOf(".current") ) != -1) 
							{
								newUserIndexFileName = oldUserIndexFileName.substring(0, Index);
								incEncInfo.setUserIndexInfoCacheFileName(newUserIndexFileName);
							}
							
							//Delete the files carrying the new names and rename the '.current' files to them
							try
							{
								File dir = Module.getPersistorProvider().getDataDirectory();
								File incEncFile = new File(dir.getPath()+File.separator + newIncEncFileName);
								// An empty new name would point at the data directory itself; the
								// isEmpty check keeps the directory from being deleted.
								if (!newIncEncFileName.isEmpty() && incEncFile.exists())
								{
									this.m_Logger.info(CLASS_NAME_PREFIX+" Deleting the " + newIncEncFileName + " from data folder ");
									FileUtils.forceDelete(incEncFile);
								}
								File userIndexCache = new File(dir.getPath() + File.separator + newUserIndexFileName);
								if (!newUserIndexFileName.isEmpty() && userIndexCache.exists())
								{
									this.m_Logger.info(CLASS_NAME_PREFIX+"Deleting the " + newUserIndexFileName + " from data folder ");
									FileUtils.forceDelete(userIndexCache);
								}
								File oldIncEncFile = new File(dir.getPath()+File.separator+ oldIncEncFileName);
								// A file that is not renamed keeps its old name in the map.
								if (!oldIncEncFile.renameTo(new File(dir.getPath()+File.separator+ newIncEncFileName)))
								{
									incEncInfo.setIncEncFileName(oldIncEncFileName);
								}
								File userIndexFile = new File(dir.getPath() + File.separator + oldUserIndexFileName);
								if (!userIndexFile.renameTo(new File(dir.getPath() + File.separator + newUserIndexFileName)))
								{
									incEncInfo.setUserIndexInfoCacheFileName(oldUserIndexFileName);
								}
							}
							catch(Exception e)
							{
								this.m_Logger.info(CLASS_NAME_PREFIX+" renameAndDeleteOldDataFiles : Exception Occured in ",e);
								// A failed delete comes before any rename, so both files keep their old names.
								incEncInfo.setIncEncFileName(oldIncEncFileName);
								incEncInfo.setUserIndexInfoCacheFileName(oldUserIndexFileName);
							}
							
							// Replaces the value of an existing key, which leaves the iteration
							// valid.
							osFaIncEncMap.put(key, incEncInfo);
							this.m_Logger.info(CLASS_NAME_PREFIX+" Rename of " + newIncEncFileName + " is completed");
							this.m_Logger.info(CLASS_NAME_PREFIX+" Rename of " + newUserIndexFileName + " is completed");
						}
						// Removal goes through the iterator, because removing from the map
						// directly during iteration throws ConcurrentModificationException.
						if(key.equalsIgnoreCase(fsName+":old"))
						{	
							this.m_Logger.debug(CLASS_NAME_PREFIX+" Element has been removed with key : "+fsName+":old");
							IncEncIter.remove();
						}
					}
					//write the updated map to the overhead information file
					this.m_Logger.debug(CLASS_NAME_PREFIX+" Hashmap writing to overhead file : "+osFaIncEncMap);
					// The merged map, without this filesystem's ':old' entry, replaces the
					// overhead file contents.
					tmpFAOverheadInfoDP.write(new FAOverheadInfo(osFaIncEncMap));
					// notifyAll is only legal while holding the monitor of that object, here the
					// map.
					osFaIncEncMap.notifyAll();	
			}	
			tmpFAOverheadInfoDP.close();
			fsName.notifyAll();
		}
	}
	

	public long getScanStartTime() 
	{
		return m_ScanStartTime;
	}


	/**
	 * @param scanStartTime the scanStartTime to set
	 */
	public void setScanStartTime(long scanStartTime)
	{
		m_ScanStartTime = scanStartTime;
	}


	/**
	 * @return the scanEndTime
	 */
	public long getScanEndTime()
	{
		return m_ScanEndTime;
	}


	/**
	 * @param scanEndTime the scanEndTime to set
	 */
	public void setScanEndTime(long scanEndTime)
	{
		m_ScanEndTime = scanEndTime;
	}



	/**
	 * @return the incEncFileName
	 */
	public String getIncEncFileName()
	{
		return m_IncEncFileName;
	}



	/**
	 * @param incEncFileName the incEncFileName to set
	 */
	public void setIncEncFileName(String incEncFileName)
	{
		m_IncEncFileName = incEncFileName;
	}
}
