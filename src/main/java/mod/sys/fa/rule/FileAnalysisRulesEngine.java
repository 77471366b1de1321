/*
 * Filters FileDescription objects passed to isValid by an optional whole-path regex and the
 * inherited rules. It counts and sums every file that passes. It keeps a bounded list of them,
 * ordered from highest to lowest by the value the limit type picks: size, or an access,
 * modification or creation time. Each insertion binary-searches the list and then trims it back to
 * the limit size from whichever end holds the unwanted files. writeXML then emits a summary and
 * one element per listed file through an XmlPersistor. When an action is pending, it also writes
 * the FileLocation records that pass doesMeetFileActionPermissions to a data persistor whose
 * identifier getBeanFilePrefix returns.
 */
package mod.sys.fa.rule;

import com.tektools.agent.rule.NoRulesFoundException;
import com.tektools.agent.rule.RulesEngine;
import com.tektools.agent.shared.fa.FileLocation;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.kernel.persist.xml.XmlPersistor;
import com.tektools.utils.CryptUtils;
import com.tektools.utils.StringUtils;
import com.tektools.utils.TimeConversions;

import data.sys.fa.FaModuleConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mod.sys.fa.data.FileActionRestrictionInfo;
import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.utils.FileAnalysisUtils;

import org.apache.log4j.Logger;

/**
 * Each instance holds the results of one scan, so the counters and the list grow across isValid
 * calls until reset clears them.
 */
public class FileAnalysisRulesEngine extends RulesEngine implements FaModuleConstants {
	private static final String CLASS_NAME_PREFIX = "FileAnalysisRulesEngine: ";
	private static final String NAME = "FileAnalysisRulesEngine";
	
	/**
	 * Codes kept in m_LimitType; setLimitType reaches them only through the string keys of
	 * buildLimitTypeLookupMap, and their numeric values matter only as switch labels.
	 */
	private static final int LIMIT_TYPE_LARGEST = 0;
	private static final int LIMIT_TYPE_OLDEST_ACCESSED = 1;
	private static final int LIMIT_TYPE_OLDEST_MODIFIED = 2;
	private static final int LIMIT_TYPE_SMALLEST = 3;
	private static final int LIMIT_TYPE_LATEST_ACCESSED = 4;
	private static final int LIMIT_TYPE_LATEST_MODIFIED = 5;
	private static final int LIMIT_TYPE_OLDEST_CREATED = 6;
	private static final int LIMIT_TYPE_LATEST_CREATED = 7;
	
	/**
	 * Stays in effect when the constructor gets a negative size, since setLimitSize ignores those;
	 * the four-argument constructor passes -1 to get it.
	 */
	private static final int DEFAULT_LIMIT_SIZE = 1000;
	
	/**
	 * abslink and the MD5 fileIdent are both computed over paths with this character in place of
	 * File.separatorChar.
	 */
	private static final char NORMALIZED_FILE_SEP = '/';

	private Logger m_Logger = Logger.getLogger(FileAnalysisRulesEngine.class.getName());

	private int m_LimitType;
	private int m_LimitSize;

	/**
	 * Held in descending order of getValueBasedOnLimitType, so cutting from the tail drops the
	 * lowest values and cutting from the head drops the highest.
	 */
	private LinkedList m_ValidFiles;
	/**
	 * Counts every file isValid accepted, including ones later trimmed from the list; the byte
	 * total below does the same.
	 */
	private int m_TotNumOfValidFiles;
	private long m_TotSizeBytesOfAllValidFiles;
	/**
	 * Only refreshed by computeSizeBytesInList, which getTotSizeBytesOfValidFilesInList runs on
	 * every call.
	 */
	private long m_TotSizeBytesOfValidFilesInList;
	private HashMap m_LimitTypeLookupMap;
	private int m_NumOfFilesTrimmed;
	
	private long m_StartTime;
	private long m_EndTime;

	private boolean m_IsNewRulesEngine;
	/**
	 * Decides whether writeXML opens a data persistor and which action value files get.
	 */
	private boolean m_IsActionPending;

	/**
	 * Set only by writeXML when at least one FileLocation went into the bean; null until then, and
	 * reset does not clear it.
	 */
	private String m_beanFilePrefix;
	
	/**
	 * The initial value is always replaced by the constructor argument, even when that argument is
	 * null.
	 */
	private String m_CondIdent = "na";

	/**
	 * Null means every path passes isFilePathValid.
	 */
	private Pattern m_FilePathPattern = null;
	
	/**
	 * The lookup map must exist before setLimitType reads it. The defaults are set before the
	 * setters because both setters ignore input they reject, so a negative size or an unknown type
	 * name leaves 1000 and largest in place.
	 */
	public FileAnalysisRulesEngine(int id, boolean failFast, String limitType, int limitSize, 
			boolean isNewRulesEngine, boolean isActionPending, String condIdent) {
		super(NAME, failFast, id);
		m_ValidFiles = new LinkedList();
		buildLimitTypeLookupMap();
		m_LimitType = LIMIT_TYPE_LARGEST;
		m_LimitSize = DEFAULT_LIMIT_SIZE;
		setLimitSize(limitSize);
		setLimitType(limitType);
		m_IsNewRulesEngine = isNewRulesEngine;
		m_IsActionPending = isActionPending;
		m_CondIdent = condIdent;
		m_beanFilePrefix = null;
	}
	
	public FileAnalysisRulesEngine(int id, String limitType, int limitSize, boolean isNewRulesEngine,
			boolean isActionPending, String condIdent) {
		// Same as the full constructor with failFast set to true.
		this(id, true, limitType, limitSize, isNewRulesEngine, isActionPending, condIdent);
	}
	
	public FileAnalysisRulesEngine(int id, boolean isNewRulesEngine, boolean isActionPending, 
			String condIdent) {
		// A null type and a size of -1 are both ignored by the setters, so this engine keeps
		// largest and 1000.
		this(id, true, null, -1, isNewRulesEngine, isActionPending, condIdent);
	}

	/**
	 * Returns false for anything that is not a FileDescription (logged) and for paths the regex
	 * rejects; a null object fails at getAbsoluteFileName and also ends in false. Exceptions are
	 * logged, not thrown, so callers only ever see true or false.
	 */
	@Override
	public boolean isValid(Object o) {
		boolean retVal = false;
		FileDescription fd = null;
		try {
			fd = (FileDescription) o;
			
			if (isFilePathValid(fd.getAbsoluteFileName())) {
				try {
					// Skips super.isValid for an empty rule set; both this branch and the
					// NoRulesFoundException branch treat an engine without rules as accepting
					// every path the regex lets through.
					if (getNumOfRules() > 0) {
						retVal = super.isValid(o);
					} else {
						retVal = true;
					}
				} catch (NoRulesFoundException nrfe) {
					retVal = true;
					m_Logger.warn(CLASS_NAME_PREFIX + "No rules to handle object-->" + 
							o.getClass().getName());
				}
	
				if (retVal) {
					// These totals grow before any trimming, so they describe everything found,
					// not just what stays in the list.
					m_TotNumOfValidFiles++;
					m_TotSizeBytesOfAllValidFiles += fd.getFileSizeInBytes();
					
					// The first file is added without a search, then trimmed like any other, so a
					// limit of zero keeps none.
					if (m_ValidFiles.isEmpty()) {
						m_ValidFiles.add(fd);
						trimExcessFileDescriptions();
						m_Logger.warn(CLASS_NAME_PREFIX + "List started w/ file-->" + 
								fd.getAbsoluteFileName() + " size-->" + fd.getFileSizeInBytes());
					} else {
						try {
							// A failure here is logged, and the file stays counted in the totals
							// though it never enters the list.
							insertFileDescription(fd, 0, m_ValidFiles.size()-1);
						} catch (Exception e) {
							m_Logger.error(CLASS_NAME_PREFIX + "Problem adding file-->" + 
									fd.getAbsoluteFileName(), e);
						}
					}
				}
			}
		} catch (ClassCastException cce) {
			m_Logger.error(CLASS_NAME_PREFIX + "Invalid object passed to rules engine-->" + 
					o.getClass().getName(), cce);
		} catch (Exception e) {
			m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught-->" + e.getMessage());
			if (fd != null) {
				m_Logger.error(CLASS_NAME_PREFIX + "FileAnalysisRulesEngine.isValid():    fd filename-->" + 
						fd.getAbsoluteFileName());	
			}
			m_Logger.error(CLASS_NAME_PREFIX, e);
		}
		return retVal;
	}

	//This method inserts new FileDescription objects into the list while trying to keep the list order
	//consistent based on the limitType.
	//This is a recursive function that uses a binary search type approach to finding the insertion point
	//for the new FileDescription
	private void insertFileDescription(FileDescription newFd, int beginIndex, int endIndex) {
		long newVal = getValueBasedOnLimitType(newFd);
		// Also reached with endIndex below beginIndex when the new value beats the middle at the
		// left edge; beginIndex always stays between 0 and size-1, so the get below is in range.
		if (beginIndex >= endIndex) {
			//insert newFd right here
			long curVal = getValueBasedOnLimitType((FileDescription) m_ValidFiles.get(beginIndex));
			
			// Equal values go in front of the existing entry, so among ties the most recently
			// added file sits nearest the head.
			if (newVal >= curVal) {
				m_ValidFiles.add(beginIndex, newFd);
			} else {
				// Smaller values go after the entry, keeping the list descending.
				m_ValidFiles.add(beginIndex+1, newFd);
			}
			
			//trim the list if it is longer than m_LimitSize
			trimExcessFileDescriptions();
		} else {
			// Example: list [10, 5], new 7: the middle index 0 holds 10, and 7 is smaller, so the
			// search moves to 1..1, where 7 >= 5 inserts at index 1, giving [10, 7, 5]. A new 20
			// instead recurses to 0..-1, where 20 >= 10 inserts at the front.
			int curIndex = ((endIndex-beginIndex) / 2) + beginIndex;
			long curVal = getValueBasedOnLimitType((FileDescription) m_ValidFiles.get(curIndex));

			//find the middle, then recurse w/ beginIndex -> index-1 and recurse w/ index+1 -> endIndex
			if (newVal == curVal) {
				insertFileDescription(newFd, curIndex, curIndex);
			} else if (newVal > curVal) {
				insertFileDescription(newFd, beginIndex, curIndex-1);
			} else {
				insertFileDescription(newFd, curIndex+1, endIndex);				
			}
		}
	}
	
	/**
	 * Returns -1 for a null description, the size for both size types and any unknown code, and
	 * the matching timestamp for the six time types. Whether oldest or latest is kept is not
	 * decided here but by the end trimExcessFileDescriptions cuts from.
	 */
	private long getValueBasedOnLimitType(FileDescription fd) {
		long retVal = -1;
		
		if (fd != null) {
			switch (m_LimitType) {
				case LIMIT_TYPE_LARGEST:
					retVal = fd.getFileSizeInBytes();
					break;
				case LIMIT_TYPE_LATEST_ACCESSED:
					retVal = fd.getLastAccessedTime();
					break;
				case LIMIT_TYPE_LATEST_MODIFIED:
					retVal = fd.getLastModifiedTime();
					break;
				case LIMIT_TYPE_OLDEST_ACCESSED:
					retVal = fd.getLastAccessedTime();
					break;
				case LIMIT_TYPE_OLDEST_MODIFIED:
					retVal = fd.getLastModifiedTime();
					break;
				case LIMIT_TYPE_LATEST_CREATED:
					retVal = fd.getCreationTime();
					break;
				case LIMIT_TYPE_OLDEST_CREATED:
					retVal = fd.getCreationTime();
					break;
				case LIMIT_TYPE_SMALLEST:
					retVal = fd.getFileSizeInBytes();
					break;
				default:
					retVal = fd.getFileSizeInBytes();
					break;
			}
		}
		return retVal;
	}
	
	private void trimExcessFileDescriptions() {
		// Normally 1 after a single insertion, but it can be larger if setLimitSize lowered the
		// limit after files were listed; a limit of 0 empties the list.
		int numToRemove = m_ValidFiles.size() - getLimitSize();
		boolean removeLast = true;
		
		if (numToRemove > 0) {
			m_NumOfFilesTrimmed += numToRemove;
			switch (m_LimitType) {
				case LIMIT_TYPE_LARGEST:
					removeLast = true;
					break;
				case LIMIT_TYPE_LATEST_ACCESSED:
					removeLast = true;
					break;
				case LIMIT_TYPE_LATEST_MODIFIED:
					removeLast = true;
					break;
				case LIMIT_TYPE_OLDEST_ACCESSED:
					removeLast = false;
					break;
				case LIMIT_TYPE_OLDEST_MODIFIED:
					removeLast = false;
					break;
				case LIMIT_TYPE_SMALLEST:
					removeLast = false;
					break;
				case LIMIT_TYPE_OLDEST_CREATED:
					removeLast = false;
					break;
				case LIMIT_TYPE_LATEST_CREATED:
					removeLast = true;
					break;
				default:
					removeLast = true;
					break;
			}

			// With the list descending, cutting the tail keeps the highest values (largest,
			// latest) and cutting the head keeps the lowest (smallest, oldest). Example: limit 2,
			// list [30, 20, 10] under smallest removes 30 from the head, leaving [20, 10].
			if (removeLast) {
				for (int x = 0; x < numToRemove; x++) {
					m_ValidFiles.removeLast();
				}	
			} else {
				for (int x = 0; x < numToRemove; x++) {
					m_ValidFiles.removeFirst();
				}
			}			
		}
	}
	
	//This method check the filePath with a set regexp to determine if it should
	//be included or not.  If no regex is set, all file paths are considered valid
	private boolean isFilePathValid(String filePath) {
		boolean retValid = true;
		
		if (m_FilePathPattern != null) {
			Matcher matcher = m_FilePathPattern.matcher(filePath);
			// matches() needs the whole path to fit the regex, not just a part of it, so selecting
			// by extension takes a pattern such as .*\.log.
			retValid = matcher.matches();
		}
		
		return retValid;
	}

	public int getLimitSize() {
		return m_LimitSize;	
	}
	
	public int getTotNumOfValidFiles() {
		return m_TotNumOfValidFiles;
	}
	
	public int getNumOfFilesTrimmed() {
		return m_NumOfFilesTrimmed;
	}
	
	public int getNumOfFilesWrittenToXML() {
		// The current list size, which is also the number of file elements writeXML emits.
		return m_ValidFiles.size();
	}
	
	//Assumes the FileDescription objects in the list are in proper order
	public List getValidFiles() {
		// Returns the engine's own list, so changes made through it alter what writeXML later
		// writes.
		return m_ValidFiles;
	}

	public void setLimitSize(int limitSize) {
		// Negative sizes are ignored; zero is accepted and makes every trim empty the list.
		if (limitSize >= 0) {
			m_LimitSize = limitSize;
		}
	}
	
	public void setLimitType(String limitType) {
		// Names are matched case-sensitively against the map keys; an unknown or null name keeps
		// the current type.
		Integer limitTypeInt = (Integer) m_LimitTypeLookupMap.get(limitType);
		
		if (limitTypeInt != null) {
			m_LimitType = limitTypeInt.intValue();
		}
	}

	/**
	 * Clears only the per-scan results; limit settings, the path pattern, the start and end times
	 * and the bean prefix all survive.
	 */
	protected void reset() {
		m_ValidFiles.clear();
		m_TotNumOfValidFiles = 0;
		m_NumOfFilesTrimmed = 0;
		m_TotSizeBytesOfAllValidFiles = 0;
		m_TotSizeBytesOfValidFilesInList = 0;
	}
	
	/**
	 * Writes one FileAnalysis document while holding the persistor's monitor, which the notify at
	 * the end requires. The root element, end of element and end of document are written on every
	 * call; the summary, file elements and bean only when the list is non-empty.
	 */
	public void writeXML(FileSystemInfo fileSysInfo, List fileActionRestrictions, boolean rulesOnlyAnalysis) {
		// Becomes the action value of files unless the bean's restriction check refuses them.
		String sActionPending = isActionPending() == true ? "1" : "0";
		Long lActionStartTime = null;
		String md5Hash = null;
		int nCount = 0;
		m_Logger.info(" Action Pending flag = " + sActionPending);
		// This map holds the root attributes, then is cleared and refilled for each file.
		Map atts = new HashMap();
		// summary stuff:
		atts.put("fs_type", FileAnalysisUtils.getFSTypeString(fileSysInfo.getFSType()));
		atts.put("rule_id", Long.toString(getId()));
		atts.put("root_dir_name", fileSysInfo.getRootDirName());
		atts.put("offset", Long.toString(TimeConversions.getZoneDstOffsetInMs()));
		atts.put("time", Long.toString(getStartTime()));
		// Every FileLocation written to the bean carries this same start time.
		lActionStartTime = new Long(getStartTime());
		
		if (fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE) {
			String sharePath = null;
			sharePath = fileSysInfo.getAbsolutePath();
			// A share path beginning with ttnull is reported as just ttnull, dropping whatever
			// followed it.
			if( sharePath.startsWith("ttnull") )
				sharePath = "ttnull";
			
			atts.put("share_path", sharePath);
			atts.put("base_share_name", fileSysInfo.getName());
			atts.put("share_level", Integer.toString(fileSysInfo.getLevel()));
			atts.put("ip_address", fileSysInfo.getShareIP());
			atts.put("remote_device_id", fileSysInfo.getDeviceId());
			atts.put("access_type", fileSysInfo.getAccessType());
		} else if (fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE ||
					fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE) {
			// add these, but do we really need them?
			atts.put("path", fileSysInfo.getAbsolutePath());
			atts.put("name", fileSysInfo.getName());
			atts.put("level", new Integer(fileSysInfo.getLevel()).toString());
		}
		
		XmlPersistor xmlPersistor = Module.getPersistorProvider().getXmlPersistor("filerules");

		synchronized (xmlPersistor) {
			DataPersistor dataPersistor = null;
			
			xmlPersistor.startDocument();
			xmlPersistor.writeStartElement("FileAnalysis", atts);			
			
			// Both checks guard the get(0) below; an empty list skips the summary and the bean,
			// leaving only the root element.
			if ((getTotNumOfValidFiles() > 0) && (getNumOfFilesWrittenToXML() > 0)) {
				FileDescription fd = (FileDescription) m_ValidFiles.get(0);
				
				if (fd != null) {
					// Write the Bean only when required.
					if (isActionPending()) {
						// The identifier joins the rule id and the current milliseconds, so each
						// call opens a new bean; it is deleted again below if no file passes the
						// action checks.
						dataPersistor = Module.getPersistorProvider().getDataPersistor(
								"faResultBean_" + Long.toString(getId()) +
								"_" + Long.toString(System.currentTimeMillis()));
						
						nCount = 0;
					}

					m_Logger.info(CLASS_NAME_PREFIX + "writeXML(): " +
							"\t  writing results of " + fileSysInfo.getFileSystemID() + " FileSystem "
							+ ", ruleId is : " + this.getId() + " and deviceId is : " + fileSysInfo.getDeviceId());
					m_Logger.info(CLASS_NAME_PREFIX + "writeXML():    Total num of files found-->" + 
							getTotNumOfValidFiles());
					m_Logger.info(CLASS_NAME_PREFIX + "writeXML():    Num of files written to xml-->" + 
							getNumOfFilesWrittenToXML());
					m_Logger.info(CLASS_NAME_PREFIX + "writeXML():    Num of files trimmed-->" +
							getNumOfFilesTrimmed());
					
					// output hdr summary:
					xmlPersistor.writeStartElement("summary");
					xmlPersistor.writeStartElement("duration");
					xmlPersistor.writeElement("begin", "" + getStartTime());
					xmlPersistor.writeElement("end", "" + getEndTime());
					xmlPersistor.writeEndElement("duration");
					xmlPersistor.writeStartElement("sizing");
					xmlPersistor.writeElement("filesfound", "" + getTotNumOfValidFiles());
					xmlPersistor.writeElement("fileswritten", "" + getNumOfFilesWrittenToXML());
					xmlPersistor.writeElement("filestrimmed", "" + getNumOfFilesTrimmed());
					xmlPersistor.writeElement("filesfoundbytes", "" + getTotSizeBytesOfAllValidFiles());
					// Recomputed here by walking the list.
					xmlPersistor.writeElement("fileswrittenbytes", "" + getTotSizeBytesOfValidFilesInList());
					xmlPersistor.writeEndElement("sizing");
					xmlPersistor.writeEndElement("summary");
					
					for (int x = 0; x < m_ValidFiles.size(); x++) {
						atts.clear();
						fd = (FileDescription) m_ValidFiles.get(x);
						FileLocation fLocation = null;

						fLocation = new FileLocation();
						fLocation.setActionStartTime(lActionStartTime);
						fLocation.setAccess(new Long(fd.getLastAccessedTime()));
						fLocation.setModified(new Long(fd.getLastModifiedTime()));
						fLocation.setCreated(new Long(fd.getCreationTime()));

						atts.put("name", fd.getFileNameWithoutPath());
						atts.put("ext", fd.getFileType(false));
						atts.put("owner", fd.getCommonName());
						atts.put("domain", fd.getDomain());
						atts.put("size", "" + fd.getFileSizeInBytes());
						atts.put("modified", "" + fd.getLastModifiedTime());
						atts.put("accessed", "" + fd.getLastAccessedTime());
						atts.put("created", "" + fd.getCreationTime());

						String normalizedFileName = fd.getAbsoluteFileName();
						
						// For remote shares the file system id in the absolute name is replaced by
						// the share's absolute path before separators are normalized.
						if( fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE ) {
							normalizedFileName = StringUtils.replaceString(normalizedFileName, fileSysInfo.getFileSystemID(), fileSysInfo.getAbsolutePath(), false);
						}

						normalizedFileName = normalizedFileName.replace(File.separatorChar, NORMALIZED_FILE_SEP);							// normalize file seps
						if( normalizedFileName != null && normalizedFileName.startsWith("ttnull") )
							atts.put("abslink", "ttnull");
						else
							atts.put("abslink", normalizedFileName);

						if (fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE) {
							// Local share hashes are prefixed with the share name, so the same
							// path under two shares gets different fileIdent values.
							md5Hash = CryptUtils.md5Hash(fileSysInfo.getName() + "_" + normalizedFileName);
						} else {
							md5Hash = CryptUtils.md5Hash(normalizedFileName);
						}

						atts.put("fileIdent", md5Hash);
						fLocation.setIdent(md5Hash);

						// rellink starts from the raw absolute name with platform separators,
						// unlike abslink.
						String relFileName = fd.getAbsoluteFileName();

						if (fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE) {
							// The base path is replaced by the share name with exactly one
							// trailing separator.
							if( !fileSysInfo.getName().endsWith(File.separator))
								relFileName = StringUtils.replaceString(relFileName,fileSysInfo.getBasePath(), fileSysInfo.getName() +  File.separator, false);
							else
								relFileName = StringUtils.replaceString(relFileName,fileSysInfo.getBasePath(), fileSysInfo.getName(), false);
							
							fLocation.setType(FileAnalysisUtils.getFSTypeString(CONSTANTS_FA_LOCAL_SHARE_TYPE));
							// The location path for a local share is the '/'-normalized name,
							// which doesMeetFileActionPermissions converts back to platform
							// separators.
							fLocation.setPath(normalizedFileName);
						} else if( fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE) {
							relFileName = StringUtils.replaceString(relFileName, fileSysInfo.getFileSystemID(), fileSysInfo.getRelativePath(), false);

							fLocation.setType(FileAnalysisUtils.getFSTypeString(CONSTANTS_FA_REMOTE_SHARE_TYPE));
							fLocation.setPath(relFileName);
							fLocation.setIpaddress(fileSysInfo.getShareIP());
							fLocation.setShareName(fileSysInfo.getRelativePath());
							fLocation.setRemoteShareDeviceId(fileSysInfo.getDeviceId() == null ? null : new Integer(fileSysInfo.getDeviceId()));
						} else if (fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_FS_TYPE || fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE ) {
							fLocation.setType(FileAnalysisUtils.getFSTypeString(fileSysInfo.getFSType()));
							fLocation.setPath(relFileName);
						}

						atts.put("rellink", relFileName);

						// Rules-only analysis always gives 0. With a bean open, only files passing
						// the restrictions get the pending flag and are written to the bean;
						// without one, files get the pending flag unchanged.
						if( rulesOnlyAnalysis == false ) {
							if( dataPersistor != null ) {
								if( doesMeetFileActionPermissions( fLocation.getPath(), fileSysInfo, fileActionRestrictions ) == true ) {
									// add data to data persistor.
									atts.put("action", sActionPending);					
									m_Logger.info("\t\t Adding to action bean");
									dataPersistor.write(fLocation);
									nCount++;
								} else
									atts.put("action", "0");					
							}
							else
								atts.put("action", sActionPending);					
						}
						else
							atts.put("action", "0");					

						xmlPersistor.writeEmptyElement("file", atts);
					}
				}
			}
			
			// Flushes before deciding: a bean with no records is deleted, otherwise its identifier
			// is published through getBeanFilePrefix and it is closed.
			if (dataPersistor != null) {
				m_Logger.info(" Flushing persistor = " + dataPersistor.getIdentifier());
				dataPersistor.flush();
				
				if( nCount == 0 ) {
					m_Logger.info(" Deleting bean file");
					dataPersistor.delete();
					dataPersistor = null;
				} else {
					m_beanFilePrefix = dataPersistor.getIdentifier();
					m_Logger.info(" Bean File = " + m_beanFilePrefix);
					dataPersistor.close();
					dataPersistor = null;
				}
			}
			xmlPersistor.writeEndElement("FileAnalysis");
			// explicitly end file:
			xmlPersistor.endDocument();
			// Wakes only one thread waiting on the persistor, not all of them.
			xmlPersistor.notify(); // tell threads waiting (receivers) we're done writing, okay to notify receiver
		}
	}

	public String getBeanFilePrefix() {
		return m_beanFilePrefix;
	}
	
	public long getEndTime() {
		return m_EndTime;
	}
	
	public long getStartTime() {
		return m_StartTime;
	}
	
	public void setEndTime(long endTime) {
		// An end earlier than the start is logged and ignored, so setStartTime must come first;
		// before any start is set it is 0, and any non-negative end is accepted.
		if (endTime >= getStartTime()) {
			m_EndTime = endTime;
		} else {
			m_Logger.warn(CLASS_NAME_PREFIX + "Error setting end time for file analysis.  " +
					"The time specified (" + endTime + ") must be greater than start time (" + 
					getStartTime() + ")"); 
		}
	}
	
	public void setStartTime(long startTime) {
		// Zero and negative values are ignored, leaving the previous start time.
		if (startTime > 0) {
			m_StartTime = startTime;
		}
	}
	
	private void computeSizeBytesInList() {
		// Rebuilt from scratch because inserts and trims don't maintain this total.
		m_TotSizeBytesOfValidFilesInList = 0;
		
		if (m_ValidFiles != null) {
			FileDescription fd = null;
			for (int x=0 ; x<m_ValidFiles.size(); x++) {
				fd = (FileDescription) m_ValidFiles.get(x);
				m_TotSizeBytesOfValidFilesInList += fd.getFileSizeInBytes();
			}
		}
	}
	
	private void buildLimitTypeLookupMap() {
		m_LimitTypeLookupMap = new HashMap();

		// Keys are lowercase and must match exactly in setLimitType.
		m_LimitTypeLookupMap.put("largest", new Integer(LIMIT_TYPE_LARGEST));
		m_LimitTypeLookupMap.put("oldest_accessed", new Integer(LIMIT_TYPE_OLDEST_ACCESSED));
		m_LimitTypeLookupMap.put("oldest_modified", new Integer(LIMIT_TYPE_OLDEST_MODIFIED));
		m_LimitTypeLookupMap.put("smallest", new Integer(LIMIT_TYPE_SMALLEST));
		m_LimitTypeLookupMap.put("latest_accessed", new Integer(LIMIT_TYPE_LATEST_ACCESSED));
		m_LimitTypeLookupMap.put("latest_modified", new Integer(LIMIT_TYPE_LATEST_MODIFIED));
		m_LimitTypeLookupMap.put("oldest_created", new Integer(LIMIT_TYPE_OLDEST_CREATED));
		m_LimitTypeLookupMap.put("latest_created", new Integer(LIMIT_TYPE_LATEST_CREATED));
		
		//Aliases: (size -> largest) and (age -> oldest_accessed)
		m_LimitTypeLookupMap.put("size", new Integer(LIMIT_TYPE_LARGEST));
		m_LimitTypeLookupMap.put("age", new Integer(LIMIT_TYPE_OLDEST_ACCESSED));
	}
	
	public long getTotSizeBytesOfAllValidFiles() {
		return m_TotSizeBytesOfAllValidFiles;
	}
	
	public long getTotSizeBytesOfValidFilesInList() {
		computeSizeBytesInList();
		return m_TotSizeBytesOfValidFilesInList;
	}
	
	public boolean isNewRulesEngine() {
		return m_IsNewRulesEngine;
	}
	
	public boolean isActionPending() {
		return m_IsActionPending;
	}
	
	public String getCondIdent() {
		return m_CondIdent;
	}
	
	/**
	 * Returns true only if the path's directory matches at least one restriction and no matching
	 * restriction has type 2. A null path, a path without any separator, and a null or empty
	 * restriction list all give false.
	 */
	public boolean doesMeetFileActionPermissions(String filepath, FileSystemInfo fsInfo, List fileActionRestrictions) {
		final int LOCAL_FS = 1;
		final int REMOTE_SHARE = 2;
		final int LOCAL_SHARE = 3;
		final int LOCAL_PATH = 4;
		
		int nType = 0;
		String fileDir = null;
		
		if( filepath == null )
			return false;
		
		int fsType = fsInfo.getFSType();
		// Only fs types 0, 1 and 3 have a case below, so type 2 and any other type always return
		// false. Type 1 paths arrive with '/' and get the platform's separator back.
		if( fsType == CONSTANTS_FA_LOCAL_FS_TYPE ) {
			nType = LOCAL_FS;
		} else if( fsType == CONSTANTS_FA_REMOTE_SHARE_TYPE ) {
			nType = REMOTE_SHARE;
		} else if( fsType == CONSTANTS_FA_LOCAL_SHARE_TYPE ) {
			nType = LOCAL_SHARE;
			m_Logger.info("File path before normalising inside if is  : " + filepath );
			Pattern p = Pattern.compile( "/" );
			Matcher matcher = p.matcher( filepath );
			// quoteReplacement keeps a backslash separator from being read as an escape in the
			// replacement string.
			filepath = matcher.replaceAll( Matcher.quoteReplacement(File.separator) );
			m_Logger.info("File path after normalising  : " + filepath );
		} else if( fsType == CONSTANTS_FA_LOCAL_PATH_TYPE ){
			nType = LOCAL_PATH;
		}
	
		// Paths with no separator at all are refused here.
		int nIndex = filepath.indexOf(File.separator);
		if( nIndex < 0 || nIndex > filepath.length() ) {
			m_Logger.info("\t\t Check file name " + filepath );
			return false;
		}
		
		fileDir = filepath.substring(0, filepath.lastIndexOf(File.separator)+1 );
		if( fileActionRestrictions == null )
			return false;
		
		if( fileActionRestrictions.isEmpty() )
			return false;
		
		int nSize = fileActionRestrictions.size();
		boolean bIncluded = false;
		FileActionRestrictionInfo fInfo = null; 
		for( int i = 0; i < nSize; ++i ) {
			fInfo = (FileActionRestrictionInfo) fileActionRestrictions.get(i);
			String dirPattern;
			String tempString;
			String pattern;
			switch(nType) {
				case LOCAL_FS:
				case LOCAL_SHARE: {
					pattern = StringUtils.normalizeFileName(fInfo.getDirPattern());
					String modPattern = StringUtils.normalizeFileName(pattern);
					// Strips one leading separator and then one trailing separator from the
					// directory pattern, so /data/ and data produce the same regex.
					if( modPattern != null && modPattern.length() > 0 ) {
						if( modPattern.charAt(0) == File.separatorChar ) {
							pattern = pattern.substring(1, pattern.length());
							modPattern = pattern;
							if( modPattern.length() > 0 && modPattern.charAt(modPattern.length()-1) == File.separatorChar )
								pattern = pattern.substring(0, pattern.length()-1);
						} else if( modPattern.charAt(modPattern.length()-1) == File.separatorChar )
							pattern = pattern.substring(0, pattern.length()-1);
					}
					
					dirPattern = StringUtils.normalizeFileName(fInfo.getFsId()) + "\\" + File.separator 
						+ "*" + StringUtils.normalizeFileName(pattern) + "\\" + File.separator + "*";
					
					m_Logger.info("\t\tInput File = " + filepath + "; File dir = " + fileDir);
					m_Logger.info("\t\tPattern = " + dirPattern );
					
					if( fileDir.matches(dirPattern)) {
						m_Logger.info("\t\t Passed FA restrictions");
						if( fInfo.getType() == 2 ) return false; // a matching exclude refuses
						bIncluded = true;
					}
					break;
				}
				
				case REMOTE_SHARE: {
					// Remote restrictions only apply when their share IP equals the file system's.
					if( fInfo.getShareIp().equals(fsInfo.getShareIP())) {
						int j = 0;
						// Only the last '$' in the fsId gets a backslash, so the regex reads it as
						// a character rather than an end anchor; C$ becomes C\$.
						if(	( j = fInfo.getFsId().lastIndexOf("$") ) != -1 ) {
							tempString = StringUtils.normalizeFileName(fInfo.getFsId());
							tempString = tempString.substring(0,j) + "\\" + tempString.substring(j, tempString.length());
							m_Logger.info("tempString is : " + tempString );
							// Unlike the local case, the directory pattern is not trimmed and no
							// trailing separator run is appended, so the pattern must itself match
							// through the directory's final separator.
							dirPattern = tempString + "\\" + File.separator + "*" + StringUtils.normalizeFileName(fInfo.getDirPattern());
						} else {
							dirPattern = StringUtils.normalizeFileName(fInfo.getFsId()) + "\\" + File.separator 
								+ "*" + StringUtils.normalizeFileName(fInfo.getDirPattern());
						}
						
						m_Logger.info(" Input File = " + filepath + "; File dir = " + fileDir);
						m_Logger.info(" Pattern = " + dirPattern );
						
						if( fileDir.matches(dirPattern)) {
							m_Logger.info("\t\t Passed FA restrictions");
							if( fInfo.getType() == 2 ) return false; // a matching exclude refuses
							bIncluded = true;
						}
					}
					break;
				}
			}
		}
		
		// Stays false when no restriction matched, even if none excluded the file.
		return bIncluded;
	}

	/**
	 * Set the pattern (regex) used to filter the list of files returned
	 * on matching 'filePathRegex'
	 *
	 * @param filePathRegex - the regex a file path has to match
	 */
	public void setFilePathPattern(String filePathRegex) {
		// Null, or ttnull in any case, leaves any earlier pattern in place instead of clearing it.
		// An invalid regex makes Pattern.compile throw PatternSyntaxException to the caller.
		if (filePathRegex != null && !filePathRegex.equalsIgnoreCase("ttnull")) {
			m_Logger.info(CLASS_NAME_PREFIX + "Setting a file path regex pattern of "
				+ "-> " + filePathRegex + " for ruleID -> " + getId());
			m_FilePathPattern = Pattern.compile(filePathRegex);
		}
	}
	
}
