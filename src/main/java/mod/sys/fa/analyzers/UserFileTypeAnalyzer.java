package mod.sys.fa.analyzers;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;
import com.tektools.utils.TimeConversions;

import data.sys.fa.FaModuleConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.data.FileTypeExtensionInfo;
import mod.sys.fa.data.FileTypeInfo;
import mod.sys.fa.data.UserFileTypeInfo;
import mod.sys.fa.data.UserInfo;
import mod.sys.fa.utils.FileAnalysisUtils;
import mod.sys.fa.utils.GenericCache;

import org.apache.log4j.Logger;

/**
 * This class collects file counts and byte totals for each owner and file extension. It keeps
 * three shared caches and one cache per user, and writes the results as a user_file_type XML
 * document.
 */
public class UserFileTypeAnalyzer implements FaModuleConstants 
{
	//Worker Functionality
	private static final String CLASS_NAME_PREFIX = "UserFileTypeAnalyzer: ";
	/**
	 * These names are not used in this class. Cache stats are written under literal names of the
	 * same text.
	 */
	private static final String USER_INFO_CACHE_ID = "UserInfoCache";
	private static final String FILE_TYPE_INFO_CACHE_ID = "FileTypeInfoCache";
	private static final String FILE_TYPE_EXT_CACHE_ID = "FileTypeExtCache";
	
	private Logger m_Logger = Logger.getLogger (UserFileTypeAnalyzer.class.getName());
	
	//GenericCache for User Information
	private GenericCache m_UserInfoCache = null;
	
	//GenericCache for File Type Information
	private GenericCache m_FileTypeInfoCache = null;
	
	//GenericCache for the File Type Extension String objects keyed by File Type Index objects
	private GenericCache m_FileTypeExtCache = null;
	
	//Memory Tracking Variables
	private long m_UserFileTypeCacheMaxNumEntries;

	private int m_FileAnalyzerManagerID;
	
	/**
	 * These counters are the next user index and the next file type index. They only ever
	 * increase.
	 */
	private int m_MasterUserIndex = 0;
	private int m_MasterFileTypeIndex = 0;
	
	private int m_XmlFlushRate;
	
	private int m_DpFlushRate;
	
	/**
	 * These fields hold the name and the cache figures of the user with the largest file type
	 * cache seen so far.
	 */
	private String m_UserFileTypeCacheUserName;
	private long m_UserFileTypeCacheFree;
	private long m_UserFileTypeCacheUsed;
	private long m_UserFileTypePageFileEntries;

	//------------------------------
	//Constructor
	//------------------------------
	public UserFileTypeAnalyzer (
		int fileAnalyzerManagerID, 
		long userInfoCacheMaxNumEntries, 
		long fileTypeInfoCacheMaxNumEntries, 
		long fileTypeExtCacheMaxNumEntries, 
		long userFileTypeCacheMaxNumEntries, 
		int xmlFlushRate, 
		int dpFlushRate) 
	{
		m_FileAnalyzerManagerID = fileAnalyzerManagerID; 
		m_XmlFlushRate = xmlFlushRate;
		m_DpFlushRate = dpFlushRate;
		m_UserFileTypeCacheMaxNumEntries = userFileTypeCacheMaxNumEntries;
		// Adding the manager ID to each page-file name gives every analyzer instance its own set
		// of names.
		m_UserInfoCache = new GenericCache(userInfoCacheMaxNumEntries, "user_info_pf_" + m_FileAnalyzerManagerID, m_DpFlushRate);
		m_FileTypeInfoCache = new GenericCache(fileTypeInfoCacheMaxNumEntries, "file_type_info_pf_" + m_FileAnalyzerManagerID, m_DpFlushRate);
		m_FileTypeExtCache = new GenericCache(fileTypeExtCacheMaxNumEntries, "file_type_ext_pf_" + m_FileAnalyzerManagerID, m_DpFlushRate);
		// The caches are started here and stay running until closeUserFileTypeCaches stops them.
		m_UserInfoCache.start();
		m_FileTypeInfoCache.start();
		m_FileTypeExtCache.start();
	}
	
	
	
	
	
 
	//Worker Methods
	/**
	 * Given a FileDescription object containing the file meta-data, this function calculates the file type from the file name. Using this individual file's file type information, this function 
	 * determines the correct UserInfo for the file's owner (creating the UserInfo if necessary) and then adds the file type info to the user's file type cache.
	 *  
	 * @param tmpFD
	 */
	public void analyzeFile(FileDescription tmpFD) 
	{
		//Get the extension of the file name. Assumes format: full_file_name.ext ---> if there is no '.', then "---"
		//will be returned. A dot/period in the last position in the name, with no following characters, will also return 
		//"---". All extensions are stored in lower case.
		String fileTypeExt = getExtension(tmpFD.getAbsoluteFileName());
		
		//File type index
		Integer fileTypeIndex = null;
	
		//File Type Info object
		FileTypeInfo tmpFileTypeInfo = (FileTypeInfo)m_FileTypeInfoCache.getEntry(fileTypeExt);
		if (tmpFileTypeInfo != null) {
			fileTypeIndex = new Integer(tmpFileTypeInfo.getFileTypeIndex());
		} else {
			// Type indices are handed out in order of first appearance, starting at 0. Both caches
			// must get the new type together, because the output looks up each user's index in
			// m_FileTypeExtCache to find its extension name.
			fileTypeIndex = new Integer(m_MasterFileTypeIndex);
			m_FileTypeInfoCache.addEntry(fileTypeExt, new FileTypeInfo(fileTypeExt, (fileTypeIndex).intValue()));
			m_FileTypeExtCache.addEntry(fileTypeIndex, new FileTypeExtensionInfo(fileTypeIndex, fileTypeExt));
			m_MasterFileTypeIndex++;
		}
		
		//Get a UserInfo object from the cache, keyed by the file's owner name. If it isn't found, then create a new one,
		//which contains a GenericCache of UserFileTypeInfo objects.
		String userName = tmpFD.getOwner();
		UserInfo tmpUserInfo = (UserInfo)m_UserInfoCache.getEntry(userName);

		if (tmpUserInfo != null) {
			//UserInfo object was retrieved from the UserInfoCache
			GenericCache userFileTypeInfoCache = tmpUserInfo.getUserFileTypeInfoCache();
			UserFileTypeInfo tmpUserFileTypeInfo = (UserFileTypeInfo)userFileTypeInfoCache.getEntry(fileTypeIndex);
			if (tmpUserFileTypeInfo != null) {
				//The file type index was found in the UserFileTypeInfoCache, otherwise the file type for this 
				//file could not be found for this file's user so add it now
				tmpUserFileTypeInfo.incFileTypeCount();
				tmpUserFileTypeInfo.addToFileTypeTotalSize(tmpFD.getFileSizeInBytes());
				// The updated object is added again under the same index, so the cache holds the
				// new count and size.
				userFileTypeInfoCache.addEntry(fileTypeIndex, tmpUserFileTypeInfo); 
			} else
				userFileTypeInfoCache.addEntry(fileTypeIndex, new UserFileTypeInfo((fileTypeIndex).intValue(), tmpFD.getFileSizeInBytes()));
			
				//Track the user with the largest file type cache
				if (userFileTypeInfoCache.getNumOccupiedEntries() >= m_UserFileTypeCacheUsed) {
					boolean doUpdateUserInfo = true; 
					if (userFileTypeInfoCache.getNumPageFileEntries() > 0L) {
						if (userFileTypeInfoCache.getNumPageFileEntries() > m_UserFileTypePageFileEntries) {
							doUpdateUserInfo = true;
						} else {
							doUpdateUserInfo = false;
						}
					}
					if (doUpdateUserInfo) {
						m_UserFileTypeCacheUserName = userName;
						m_UserFileTypeCacheFree = userFileTypeInfoCache.getNumFreeEntries();
						m_UserFileTypeCacheUsed = userFileTypeInfoCache.getNumOccupiedEntries();
						m_UserFileTypePageFileEntries = userFileTypeInfoCache.getNumPageFileEntries();
					}
				}
		} else {
			//The UserInfo object was NOT found in the UserInfoCache so create a new UserInfo instance 
			tmpUserInfo = new UserInfo(m_FileAnalyzerManagerID, userName, m_MasterUserIndex, m_UserFileTypeCacheMaxNumEntries, m_DpFlushRate);
			// The user's cache is started before the first entry is added to it.
			tmpUserInfo.start();
			//Add the file type index to the UserFileTypeInfoCache only
			tmpUserInfo.getUserFileTypeInfoCache().addEntry(fileTypeIndex, new UserFileTypeInfo((fileTypeIndex).intValue(), tmpFD.getFileSizeInBytes()));
			//Add the master UserInfoCache hashtable
			m_UserInfoCache.addEntry(userName, tmpUserInfo);
			m_MasterUserIndex++;
		}  
	}
	
	//Write the file type summary to a user_file_type XML file  with user_file_type document type....
	//<user_file_type ...>
	//	<owner domain="..." name="...">
	//		<type bytes="..." count="..." name="..."/>
	//		<type bytes="..." count="..." name="..."/>
	//		<summary bytes="..." count="..." ext="...">
	//		</summary>
	//	</owner>
	//	<summary bytes="..." count="..." ext="..." users="...">
	//	</summary>
	//</user_file_type>
	public void writeResultsToXml(FileSystemInfo fileSysInfo, long faStartTimeInMs, long faDurationInMs, long analyzeFileRunningTimeInMs, long incEncRunningTimeInMs) 
	{
		XmlPersistor uftXmlPersistor = Module.getPersistorProvider().getXmlPersistor("userfiletype");
		uftXmlPersistor.setFlushRate(m_XmlFlushRate);
		uftXmlPersistor.startDocument();
		//file_system element attributes
		Map attribs = new HashMap();
		attribs.put("fs_type", FileAnalysisUtils.getFSTypeString(fileSysInfo.getFSType()));
		attribs.put("root_dir_name", fileSysInfo.getRootDirName());
		attribs.put("time", Long.toString(faStartTimeInMs));
		attribs.put("offset", Long.toString(TimeConversions.getZoneDstOffsetInMs()));
		// Type 3 gets the share attributes, and types 1 and 2 get the path attributes. Any other
		// type gets only the four common attributes.
		if (fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE) {
			String sharePath = null;
			sharePath = fileSysInfo.getAbsolutePath();
			// Any share path that begins with "ttnull" is written as exactly "ttnull".
			if (sharePath.startsWith("ttnull")){
				sharePath = "ttnull";
			}
			
			attribs.put("share_path", sharePath);
			attribs.put("base_share_name", fileSysInfo.getName());
			attribs.put("share_level", Integer.toString(fileSysInfo.getLevel()));
			attribs.put("ip_address", fileSysInfo.getShareIP());
			attribs.put("remote_device_id", fileSysInfo.getDeviceId());
			attribs.put("access_type", fileSysInfo.getAccessType());
			
		} else if ((fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE) || (fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE)) {
			attribs.put("path", fileSysInfo.getAbsolutePath());
			attribs.put("name", fileSysInfo.getName());
			attribs.put("level", (new Integer(fileSysInfo.getLevel())).toString());
		}
		uftXmlPersistor.writeStartElement("user_file_type", attribs);
		
		int sumUserCount = 0;
		// File counts are summed in int and wrap past 2,147,483,647 files. Byte totals use long.
		int sumFileCount = 0;
		long sumFileTotalSize = 0L;
		Iterator userInfoIter = m_UserInfoCache.iterator();
		while (userInfoIter.hasNext()) {
			UserInfo tmpUserInfo = (UserInfo)userInfoIter.next();
			// The one attribute map is reused for every element, so it is cleared first to keep
			// earlier attributes from carrying over.
			attribs.clear();
			attribs.put("domain", FileAnalysisUtils.parseOutDomain(tmpUserInfo.getUserName()));
			attribs.put("name", FileAnalysisUtils.parseOutCommonName(tmpUserInfo.getUserName()));
			uftXmlPersistor.writeStartElement("owner", attribs);
			
			Iterator userFileTypeInfoIter = tmpUserInfo.getUserFileTypeInfoCache().iterator();
			int tmpSummaryFileCount = 0;
			int tmpSummaryFileTypeCount = 0;
			long tmpSummaryFileTotalSize = 0L;
			
			while (userFileTypeInfoIter.hasNext()) {
				UserFileTypeInfo tmpUserFileTypeInfo = (UserFileTypeInfo)userFileTypeInfoIter.next();
				// Every index in a user cache was added to m_FileTypeExtCache when the type was
				// first seen, so this lookup depends on that pairing.
				FileTypeExtensionInfo tmpFileTypeExt = (FileTypeExtensionInfo)m_FileTypeExtCache.getEntry(new Integer(tmpUserFileTypeInfo.getFileTypeIndex()));
				
				attribs.clear();
				attribs.put("bytes", Long.toString(tmpUserFileTypeInfo.getFileTypeTotalSize()));
				attribs.put("count", Integer.toString(tmpUserFileTypeInfo.getFileTypeCount()));
				attribs.put("name", tmpFileTypeExt.getFileTypeExtension());
				uftXmlPersistor.writeEmptyElement("type", attribs);
				tmpSummaryFileTypeCount++;
				tmpSummaryFileCount += tmpUserFileTypeInfo.getFileTypeCount();
				tmpSummaryFileTotalSize += tmpUserFileTypeInfo.getFileTypeTotalSize();
			}
			attribs.clear();
			attribs.put("bytes", Long.toString(tmpSummaryFileTotalSize));
			attribs.put("count", Integer.toString(tmpSummaryFileCount));
			attribs.put("ext", Integer.toString(tmpSummaryFileTypeCount));
			uftXmlPersistor.writeStartElement("summary", attribs);
			
			GenericCache tmpCache = tmpUserInfo.getUserFileTypeInfoCache();
			writeCacheStatsToXml(tmpCache, uftXmlPersistor, tmpUserInfo.getUserName() + "_cache");
			uftXmlPersistor.writeEndElement("summary");
			// The user's cache is stopped only after its stats have been written above. After
			// this, the cache must not be read again, so this method runs once per set of analysis
			// results.
			tmpUserInfo.stop();
			uftXmlPersistor.writeEndElement("owner");
			sumUserCount++;
			sumFileCount += tmpSummaryFileCount;
			sumFileTotalSize += tmpSummaryFileTotalSize;
		}
		attribs.clear();
		attribs.put("bytes", Long.toString(sumFileTotalSize));
		attribs.put("count", Integer.toString(sumFileCount));
		// Every distinct extension is counted, whether held in memory or in the page file.
		attribs.put("ext", Long.toString(m_FileTypeExtCache.getNumOccupiedEntries() + m_FileTypeExtCache.getNumPageFileEntries()));
		attribs.put("users", Integer.toString(sumUserCount));
		uftXmlPersistor.writeStartElement("summary", attribs);
		
		// A TreeMap makes the attribute keys iterate in alphabetical order.
		Map faStatsAttribs = new TreeMap();
		
		// This guard keeps float division by zero from writing NaN or Infinity. For example, 250
		// ms out of 1000 ms gives "25.0".
		if (faDurationInMs != 0) {
			faStatsAttribs.put("inc_enc_percent", Float.toString(((float)incEncRunningTimeInMs / faDurationInMs) * 100));
		} else
			faStatsAttribs.put("inc_enc_percent", Float.toString(0));
		faStatsAttribs.put("inc_enc_time_ms", Long.toString(incEncRunningTimeInMs));
		if (faDurationInMs != 0)
			faStatsAttribs.put("analyze_file_percent", Float.toString(((float)analyzeFileRunningTimeInMs / faDurationInMs) * 100));
		else
			faStatsAttribs.put("analyze_file_percent", Float.toString(0));
		faStatsAttribs.put("analyze_file_time_ms", Long.toString(analyzeFileRunningTimeInMs));
		faStatsAttribs.put("fa_time_ms", Long.toString(faDurationInMs));
		uftXmlPersistor.writeEmptyElement("fa_stats", faStatsAttribs);
		
		writeCacheStatsToXml(m_UserInfoCache, uftXmlPersistor, "UserInfoCache");
		writeCacheStatsToXml(m_FileTypeInfoCache, uftXmlPersistor, "FileTypeInfoCache");
		writeCacheStatsToXml(m_FileTypeExtCache, uftXmlPersistor, "FileTypeExtCache");
		uftXmlPersistor.writeEndElement("summary");
		uftXmlPersistor.writeEndElement("user_file_type");
		uftXmlPersistor.endDocument();
	}
	
	//<cache_stats name="..." page_file_entries="..." occupied_cache_entries="..." free_cache_entries="..." misses="..." hits="..." get_ops="..." add_ops="..." tot_ops="..."/>
	private void writeCacheStatsToXml(GenericCache tmpCache, XmlPersistor tmpXmlPersistor, String cacheName) 
	{
		Map cacheStatsAttribs = new TreeMap();
		cacheStatsAttribs.put("name", cacheName);
		cacheStatsAttribs.put("avg_get_time_ms", Float.toString(tmpCache.getAvgGetEntryTime()));
		cacheStatsAttribs.put("avg_add_time_ms", Float.toString(tmpCache.getAvgAddEntryTime()));
		cacheStatsAttribs.put("page_file_entries", Long.toString(tmpCache.getNumPageFileEntries()));
		cacheStatsAttribs.put("occupied_cache_entries", Long.toString(tmpCache.getNumOccupiedEntries()));
		cacheStatsAttribs.put("free_cache_entries", Long.toString(tmpCache.getNumFreeEntries()));
		// For example, 3 misses out of 12 gets gives "25.0". With no gets, both percentages are
		// written as "0.0".
		if (tmpCache.getTotalGetOperations() > 0)
			cacheStatsAttribs.put("miss_percent", Float.toString(((float)tmpCache.getTotalMisses() / tmpCache.getTotalGetOperations()) * 100));
		else
			cacheStatsAttribs.put("miss_percent", Float.toString(0));
		cacheStatsAttribs.put("misses", Long.toString(tmpCache.getTotalMisses()));
		if (tmpCache.getTotalGetOperations() > 0)
			cacheStatsAttribs.put("hit_percent", Float.toString(((float)tmpCache.getTotalHits() / tmpCache.getTotalGetOperations()) * 100));
		else
			cacheStatsAttribs.put("hit_percent", Float.toString(0));
		cacheStatsAttribs.put("hits", Long.toString(tmpCache.getTotalHits()));
		cacheStatsAttribs.put("get_ops", Long.toString(tmpCache.getTotalGetOperations()));
		cacheStatsAttribs.put("add_ops", Long.toString(tmpCache.getTotalAddOperations()));
		cacheStatsAttribs.put("tot_ops", Long.toString(tmpCache.getTotalOperations()));
		tmpXmlPersistor.writeEmptyElement("cache_stats", cacheStatsAttribs);
	}
	
	/**
	 * Returns the lower-case extension of the passed filename. If the file has no extension, or the name ends with a dot,
	 * or the name cannot be parsed, then "---" is returned.
	 */
	private String getExtension(String fileName) {
		try {
			String retExt = "---";
			String actualFileName = fileName;
			int lastSeparatorPos = fileName.lastIndexOf(File.separatorChar);
			if (lastSeparatorPos != -1)
				actualFileName = fileName.substring(fileName.lastIndexOf(File.separatorChar));
			int lastDotPos = actualFileName.lastIndexOf('.');
			// A dot in the last position gives "---". With no separator, a leading dot still
			// counts, so ".bashrc" yields "bashrc". A null name throws NullPointerException, which
			// this catch does not handle.
			if ((lastDotPos != -1) && (lastDotPos != (actualFileName.length() - 1))) {
				lastDotPos++;
				retExt = actualFileName.substring(lastDotPos).toLowerCase();
			}
			return retExt;
		} catch (IndexOutOfBoundsException iobe) {
			m_Logger.error(CLASS_NAME_PREFIX + "Exception caught: IndexOutOfBoundsException" + iobe.getMessage(), iobe);
			return "---";

		}
	}
	
	/**
	 * Shuts down the user file type analysis caches.
	 *
	 */
	public void closeUserFileTypeCaches() 
	{
		// This stops only the three shared caches, in the reverse of their start order. Per-user
		// caches are stopped in writeResultsToXml.
		if (m_FileTypeExtCache != null)
			m_FileTypeExtCache.stop();
		if (m_FileTypeInfoCache != null)
			m_FileTypeInfoCache.stop();
		if (m_UserInfoCache != null)
			m_UserInfoCache.stop();
	}
	
	final GenericCache getUserInfoCache() 
	{
		return m_UserInfoCache;
	}
	
	final GenericCache getFileTypeInfoCache() 
	{
		return m_FileTypeInfoCache;
	}

	public final String getUserFileTypeCacheUserName() 
	{
		return m_UserFileTypeCacheUserName;
	}

	public final long getUserFileTypeCacheFree() 
	{
		return m_UserFileTypeCacheFree;
	}

	public final long getUserFileTypeCacheUsed() 
	{
		return m_UserFileTypeCacheUsed;
	}

	public final long getUserFileTypePageFileEntries() 
	{
		return m_UserFileTypePageFileEntries;
	}
}
