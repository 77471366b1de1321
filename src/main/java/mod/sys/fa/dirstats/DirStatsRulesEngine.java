/*
 * Filters directory statistics records through an optional whole-path regex and the inherited rule
 * set. It keeps the accepted records in a list bounded by a limit size and ordered from highest to
 * lowest on one chosen metric, then reports them as XML. A caller sets the metric, limit and
 * pattern, passes each directory through isValid, sets start and end times, and finally calls
 * writeResultsToXml. The list and the running counters are instance state shared by the insert,
 * trim and write steps, and nothing in this class resets them. When an action is pending, the
 * writer also saves a location record for each written directory to a separate bean file and keeps
 * that file's identifier.
 */
package mod.sys.fa.dirstats;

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
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mod.sys.fa.data.DirStatsInfo;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.data.IndexToDirInfo;
import mod.sys.fa.utils.FileAnalysisUtils;
import mod.sys.fa.utils.GenericCache;

import org.apache.log4j.Logger;

public class DirStatsRulesEngine extends RulesEngine implements FaModuleConstants
{
    private static final String CLASS_NAME_PREFIX = "DirStatsRulesEngine: ";
    /**
     * Used when no usable limit size is supplied; the short constructor passes -1 to get it.
     */
    private static final int DEFAULT_LIMIT_SIZE = 25;
    /**
     * Limit type codes. buildLimitTypeLookupMap maps configuration names to them, and
     * getValueBasedOnLimitType and trimExcessDirStatsInfoObjs switch on them, so a new code needs
     * an entry in all three places.
     */
    private static final int LIMIT_TYPE_NESTED_DIR_COUNT = 0;
    private static final int LIMIT_TYPE_NESTED_FILE_COUNT = 1;
    private static final int LIMIT_TYPE_NESTED_TOTAL_FILE_SIZE_IN_BYTES = 2;
    private static final int LIMIT_TYPE_NESTED_MOST_RECENTLY_ACCESSED = 3;
    private static final int LIMIT_TYPE_NESTED_MOST_RECENTLY_MODIFIED = 4;
    private static final int LIMIT_TYPE_CURRENT_DIR_FILE_COUNT = 5;
    private static final int LIMIT_TYPE_CURRENT_DIR_TOTAL_FILE_SIZE_IN_BYTES = 6;
    private static final int LIMIT_TYPE_CURRENT_DIR_MOST_RECENTLY_ACCESSED = 7;
    private static final int LIMIT_TYPE_CURRENT_DIR_MOST_RECENTLY_MODIFIED = 8;
    private static final int LIMIT_TYPE_NESTED_FILES_PERCENT_OF_PARENT_SIZE = 9;
    private static final int LIMIT_TYPE_CURRENT_DIR_FILES_PERCENT_OF_PARENT_SIZE = 10;

    private Logger m_Logger = Logger.getLogger(DirStatsRulesEngine.class.getName());
    /**
     * Configuration name to Integer limit code; setLimitType reads it, so it must be built before
     * that setter is first called.
     */
    private HashMap m_LimitTypeLookupMap;
    /**
     * Accepted directories in descending order of the current limit metric, never longer than the
     * limit size after an insert finishes. A new value equal to an existing one goes in front of
     * the equal entry that the search lands on.
     */
    private LinkedList m_ValidDirs;
    private long m_StartTimeInMs;
    private long m_EndTimeInMs;
    /**
     * Counts every directory accepted by isValid, including those later trimmed and those whose
     * insert failed.
     */
    private long m_TotalNumOfValidDirs;
    /**
     * Running total of entries removed by trimming, one per accepted directory once the list is
     * full.
     */
    private long m_NumOfDirsTrimmed;
    /**
     * Sum of current-directory sizes (not nested sizes) over every accepted directory, trimmed or
     * not.
     */
    private long m_TotalSizeBytesOfAllValidDirs;
    /**
     * Recomputed from the list only when the XML is written, so it matches whatever the list holds
     * at that moment.
     */
    private long m_TotalSizeBytesOfValidDirsInList;
    private int m_LimitType;
    private int m_LimitSize;
    private boolean m_IsNewRulesEngine;
    private boolean m_IsActionPending;
    private String m_CondIdent = "na";
    
    /**
     * Null means every path passes isDirPathValid; setDirPathPattern is the only place that sets
     * it.
     */
    private Pattern m_DirPathPattern = null;
    /**
     * Stays null unless writeResultsToXml wrote at least one record to a bean file.
     */
    private String m_beanFilePrefix; 

    public static final char NORMALIZED_FILE_SEP = '/';

    /**
     * Type and size are given defaults before the setters run because both setters ignore unusable
     * input; without the default, a rejected size would leave 0, and trimming would then drop
     * every entry. buildLimitTypeLookupMap must run before setLimitType, which reads the map.
     */
    public DirStatsRulesEngine(boolean failFast, String limitType, int limitSize, long ruleID, boolean isNewRulesEngine, boolean isActionPending, String condIdent)
    {
        super("DirStatsRulesEngine", failFast, ruleID);
        m_ValidDirs = new LinkedList();
        buildLimitTypeLookupMap();
        m_LimitType = LIMIT_TYPE_NESTED_DIR_COUNT;
        m_LimitSize = DEFAULT_LIMIT_SIZE;
        setLimitType(limitType);
        setLimitSize(limitSize);
        m_IsNewRulesEngine = isNewRulesEngine;
        m_IsActionPending =  isActionPending;
        m_CondIdent  = condIdent;
        m_beanFilePrefix = null;
    }

    public DirStatsRulesEngine(int ruleID, boolean isNewRulesEngine, boolean isActionPending, String condIdent)
    {
        // A null type and a size of -1 are both rejected by the setters, so this engine uses
        // nested directory count with a limit of 25.
        this(true, null, -1, ruleID, isNewRulesEngine, isActionPending, condIdent);
    }

    /**
     * Returns true only when the path passes the pattern and the object passes the rules, or when
     * there are no rules. Accepted objects update the counters and go into the sorted list. A path
     * that fails the pattern returns false without touching any counter. Cast and other exceptions
     * are logged and give false, unless acceptance was already decided.
     */
    public boolean isValid(Object o, String dirPath)
    {
        boolean retVal = false;
        DirStatsInfo dirStatsInfo = null;
        if ( isDirPathValid(dirPath) == true )
        {
            try
            {
                dirStatsInfo = (DirStatsInfo) o;
                try
                {
                    // With no rules configured, every directory whose path matched is accepted
                    // instead of being rejected.
                    if ( getNumOfRules() > 0 )
                    {
                        retVal = super.isValid(o);
                    }
                    else {
                      retVal = true;
                    }
                }
                catch ( NoRulesFoundException nrfe )
                {
                    retVal = true;
                    m_Logger.warn(CLASS_NAME_PREFIX + "No rules to handle object-->" + o.getClass().getName());
                }

                if ( retVal == true )
                {
                    // Counters are updated before the insert, so a directory counts as found even
                    // if it is trimmed at once or its insert throws.
                    m_TotalNumOfValidDirs++;
                    m_TotalSizeBytesOfAllValidDirs += dirStatsInfo.getCurrentDirTotalFileSizeInBytes();
                    // The first entry is added without a search, then trimmed like any other, so a
                    // limit of zero keeps none.
                    if ( m_ValidDirs.isEmpty() == true )
                    {
                        m_ValidDirs.add(dirStatsInfo);
                        trimExcessDirStatsInfoObjs();
                    }
                    else
                    {
                        try
                        {
                            // The search covers the whole list; insertDirStatsInfoObj inserts and
                            // trims in one call.
                            insertDirStatsInfoObj(dirStatsInfo, 0, m_ValidDirs.size() - 1);
                        }
                        catch ( Exception e )
                        {
                            m_Logger.error(CLASS_NAME_PREFIX + "Problem adding directory with directory index ->" + dirStatsInfo.getDirIndex(), e);
                        }
                    }
                }
            }
            catch ( ClassCastException cce )
            {
                m_Logger.error(CLASS_NAME_PREFIX + "Invalid object passed to rules engine-->" + o.getClass().getName(), cce);
            }
            catch ( Exception e )
            {
                m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught-->" + e.getMessage());
                if ( dirStatsInfo != null )
                {
                    m_Logger.error(CLASS_NAME_PREFIX + "Exception during isValid call, directory index ->" + dirStatsInfo.getDirIndex());
                }
                m_Logger.error(CLASS_NAME_PREFIX, e);
            }
        }
        return retVal;
    }

    /**
     * Binary search for the insert position in a list kept in descending order, then a trim. With
     * the list [50, 30, 10] and a new value of 40, the midpoint 1 holds 30. Since 40 > 30, the
     * search recurses on (0, 0). There 40 < 50, so the value is inserted at index 1, giving [50,
     * 40, 30, 10].
     */
    private void insertDirStatsInfoObj(DirStatsInfo dirStatsInfo, int beginIndex, int endIndex)
    {
        long newVal = getValueBasedOnLimitType(dirStatsInfo);
        // The range may be empty with beginIndex one past endIndex, when the search moved left
        // from a midpoint equal to beginIndex. beginIndex is still a valid index here, because the
        // right-hand recursion never passes endIndex.
        if ( beginIndex >= endIndex )
        {
            long curVal = getValueBasedOnLimitType( (DirStatsInfo) m_ValidDirs.get(beginIndex));
            // Ties and larger values go in front of the compared entry; smaller values go right
            // after it, which may be the end of the list.
            if ( newVal >= curVal )
            {
                m_ValidDirs.add(beginIndex, dirStatsInfo);
            }
            else
            {
                m_ValidDirs.add(beginIndex + 1, dirStatsInfo);
            }

            trimExcessDirStatsInfoObjs();
        }
        else
        {
            // Lower midpoint; for the range (0, 1) this is 0.
            int curIndex = (endIndex - beginIndex) / 2 + beginIndex;
            long curVal = getValueBasedOnLimitType( (DirStatsInfo) m_ValidDirs.get(curIndex));
            // An equal value stops the search and inserts at the midpoint itself.
            if ( newVal == curVal )
            {
                insertDirStatsInfoObj(dirStatsInfo, curIndex, curIndex);
            }
            else if ( newVal > curVal )
            {
                insertDirStatsInfoObj(dirStatsInfo, beginIndex, curIndex - 1);
            }
            else
            {
                insertDirStatsInfoObj(dirStatsInfo, curIndex + 1, endIndex);
            }
        }
    }

    /**
     * Maps a record to the long used for sorting under the current limit type; a null record gives
     * -1.
     */
    private long getValueBasedOnLimitType(DirStatsInfo dirStatsInfo)
    {
        long retVal = -1;
        if ( dirStatsInfo != null )
        {
            switch ( m_LimitType )
            {
                case LIMIT_TYPE_NESTED_DIR_COUNT:
                {
                    retVal = dirStatsInfo.getNestedDirCount();
                    break;
                }

                case LIMIT_TYPE_NESTED_FILE_COUNT:
                {
                    retVal = dirStatsInfo.getNestedFileCount();
                    break;
                }

                case LIMIT_TYPE_NESTED_TOTAL_FILE_SIZE_IN_BYTES:
                {
                    retVal = dirStatsInfo.getNestedTotalFileSizeInBytes();
                    break;
                }

                case LIMIT_TYPE_NESTED_MOST_RECENTLY_ACCESSED:
                {
                    retVal = dirStatsInfo.getNestedMostRecentlyAccessed();
                    break;
                }

                case LIMIT_TYPE_NESTED_MOST_RECENTLY_MODIFIED:
                {
                    retVal = dirStatsInfo.getNestedMostRecentlyModified();
                    break;
                }

                case LIMIT_TYPE_CURRENT_DIR_FILE_COUNT:
                {
                    retVal = dirStatsInfo.getCurrentDirFileCount();
                    break;
                }

                case LIMIT_TYPE_CURRENT_DIR_TOTAL_FILE_SIZE_IN_BYTES:
                {
                    retVal = dirStatsInfo.getCurrentDirTotalFileSizeInBytes();
                    break;
                }

                case LIMIT_TYPE_CURRENT_DIR_MOST_RECENTLY_ACCESSED:
                {
                    retVal = dirStatsInfo.getCurrentDirMostRecentlyAccessed();
                    break;
                }

                case LIMIT_TYPE_CURRENT_DIR_MOST_RECENTLY_MODIFIED:
                {
                    retVal = dirStatsInfo.getCurrentDirMostRecentlyModified();
                    break;
                }

                case LIMIT_TYPE_NESTED_FILES_PERCENT_OF_PARENT_SIZE:
                {
                    // Percentages are scaled by 100 and truncated, so 12.3456 becomes 1234 and any
                    // difference below a hundredth is lost in the ordering.
                    retVal = (long) (dirStatsInfo.getNestedFilesPercentOfParentSize() * 100);
                    break;
                }

                case LIMIT_TYPE_CURRENT_DIR_FILES_PERCENT_OF_PARENT_SIZE:
                {
                    retVal = (long) (dirStatsInfo.getCurrentDirFilesPercentOfParentSize() * 100);
                    break;
                }
             }
        }
        return retVal;
    }

    /**
     * Because the list is descending, count and size types drop from the end, keeping the largest
     * values. The four access and modify time types drop from the front, keeping the smallest
     * values. With a limit of 2 and the times [900, 500, 100], the entry 900 is removed.
     */
    private void trimExcessDirStatsInfoObjs()
    {
        // A limit of 0 makes every added entry removable straight away, so the list stays empty.
        int numToRemove = m_ValidDirs.size() - getLimitSize();
        boolean removeLast = true;
        if ( numToRemove > 0 )
        {
            m_NumOfDirsTrimmed += numToRemove;
            switch ( m_LimitType )
            {
                case LIMIT_TYPE_NESTED_MOST_RECENTLY_ACCESSED:
                case LIMIT_TYPE_NESTED_MOST_RECENTLY_MODIFIED:
                case LIMIT_TYPE_CURRENT_DIR_MOST_RECENTLY_ACCESSED:
                case LIMIT_TYPE_CURRENT_DIR_MOST_RECENTLY_MODIFIED:
                {
                    removeLast = false;
                    break;
                }
                default:
                {
                    removeLast = true;
                    break;
                }
            }

            if ( removeLast == true )
            {
                for ( int x = 0; x < numToRemove; x++ )
                {
                    m_ValidDirs.removeLast();
                }
            }
            else
            {
                for ( int x = 0; x < numToRemove; x++ )
                {
                    m_ValidDirs.removeFirst();
                }
            }
        }
    }

    private boolean isDirPathValid(String dirPath)
    {
        // Starts as true so that, with no pattern set, every path is accepted.
        boolean retValid = true;
        if ( m_DirPathPattern != null )
        {
            Matcher matcher = m_DirPathPattern.matcher(dirPath);
            retValid = matcher.matches();
        }
        return retValid;
    }

    /**
     * These names are the accepted values for setLimitType; they match exactly, with case
     * counting.
     */
    private void buildLimitTypeLookupMap()
    {
        m_LimitTypeLookupMap = new HashMap();
        m_LimitTypeLookupMap.put("nested_directory_count",        new Integer(LIMIT_TYPE_NESTED_DIR_COUNT));
        m_LimitTypeLookupMap.put("nested_file_count",             new Integer(LIMIT_TYPE_NESTED_FILE_COUNT));
        m_LimitTypeLookupMap.put("nested_total_file_size",        new Integer(LIMIT_TYPE_NESTED_TOTAL_FILE_SIZE_IN_BYTES));
        m_LimitTypeLookupMap.put("nested_access_age",             new Integer(LIMIT_TYPE_NESTED_MOST_RECENTLY_ACCESSED));
        m_LimitTypeLookupMap.put("nested_modify_age",             new Integer(LIMIT_TYPE_NESTED_MOST_RECENTLY_MODIFIED));
        m_LimitTypeLookupMap.put("current_directory_file_count",  new Integer(LIMIT_TYPE_CURRENT_DIR_FILE_COUNT));
        m_LimitTypeLookupMap.put("current_directory_total_file_size",  new Integer(LIMIT_TYPE_CURRENT_DIR_TOTAL_FILE_SIZE_IN_BYTES));
        m_LimitTypeLookupMap.put("current_directory_access_age",  new Integer(LIMIT_TYPE_CURRENT_DIR_MOST_RECENTLY_ACCESSED));
        m_LimitTypeLookupMap.put("current_directory_modify_age",  new Integer(LIMIT_TYPE_CURRENT_DIR_MOST_RECENTLY_MODIFIED));
        m_LimitTypeLookupMap.put("nested_files_percent_of_parent",  new Integer(LIMIT_TYPE_NESTED_FILES_PERCENT_OF_PARENT_SIZE));
        m_LimitTypeLookupMap.put("current_directory_files_percent_of_parent",  new Integer(LIMIT_TYPE_CURRENT_DIR_FILES_PERCENT_OF_PARENT_SIZE));
    }

    /**
     * Sums current-directory sizes only, like m_TotalSizeBytesOfAllValidDirs, so the "found" and
     * "written" byte totals in the XML can be compared.
     */
    private void computeSizeBytesInList(){
      m_TotalSizeBytesOfValidDirsInList = 0;
      if ( m_ValidDirs != null )
      {
        DirStatsInfo tmpDirStatsInfo = null;
        for ( int index = 0; index < m_ValidDirs.size(); index++ )
        {
            tmpDirStatsInfo = (DirStatsInfo) m_ValidDirs.get(index);
            m_TotalSizeBytesOfValidDirsInList += tmpDirStatsInfo.getCurrentDirTotalFileSizeInBytes();
        }
      }
    }
    /**
     * Counts the entries in the list, including any that are skipped while writing because the
     * cache has no path for them.
     */
    private final int getNumOfDirsWrittenToXML()
    {
       return m_ValidDirs.size();
    }
    private long getTotalSizeBytesOfValidDirsInList(){
      computeSizeBytesInList();
      return m_TotalSizeBytesOfValidDirsInList;
    }

    /**
     * Values of zero or less are ignored, so the start time keeps its previous value (0 before the
     * first valid call).
     */
    public void setStartTime(long startTimeInMs)
    {
        if ( startTimeInMs > 0 )
        {
            m_StartTimeInMs = startTimeInMs;
        }
    }

    /**
     * Compared against the current start time, so setStartTime should be called first; a value
     * equal to the start time is accepted.
     */
    public void setEndTime(long endTimeInMs)
    {
        if ( endTimeInMs >= m_StartTimeInMs )
        {
            m_EndTimeInMs = endTimeInMs;
        }
        else
        {
            m_Logger.warn(CLASS_NAME_PREFIX + "Error setting end time for file analysis.  The time specified (" + endTimeInMs + ") must be greater than start time (" + m_StartTimeInMs + ")");
        }
    }

    /**
     * A null or empty regex or the literal "ttnull", in any case, leaves the current pattern
     * unchanged. The pattern must match the whole path, since isDirPathValid uses matches().
     */
    public void setDirPathPattern(String dirPathRegex)
    {
        if ( dirPathRegex != null && dirPathRegex.length() > 0 && dirPathRegex.equalsIgnoreCase("ttnull") == false )
        {
            m_Logger.info(CLASS_NAME_PREFIX + "Setting a directory path regex pattern of -> " + dirPathRegex + " for ruleID -> " + getId());
            m_DirPathPattern = Pattern.compile(dirPathRegex);
        }
    }

    public boolean isNewRulesEngine() { return m_IsNewRulesEngine;}
    public boolean isActionPending() { return m_IsActionPending; }
    public String getCondIdent() {return m_CondIdent;}
    public String getBeanFilePrefix() { return m_beanFilePrefix; }

    /**
     * A negative size is ignored and the current limit stays; 0 is allowed and keeps no
     * directories.
     */
    public void setLimitSize(int limitSize)
    {
        if ( limitSize >= 0 )
        {
            m_LimitSize = limitSize;
        }
    }

    /**
     * An unknown or null name leaves the current type in place; changing the type does not re-sort
     * entries already in the list.
     */
    public void setLimitType(String limitType)
    {
        Integer limitTypeInt = (Integer) m_LimitTypeLookupMap.get(limitType);
        if ( limitTypeInt != null )
        {
            m_LimitType = limitTypeInt.intValue();
        }
    }
    public final int getLimitSize()  {return m_LimitSize;}
    public final int getLimitType() {return m_LimitType;}

    /**
     * Writes one dir_stats document: root attributes describing the file system, a summary of
     * times and counts, and one dir element per listed directory in list order. Each directory's
     * path comes from indexToDirCache. When an action is pending, a FileLocation is also written
     * for each directory to a bean file, which is then deleted if empty or kept and recorded.
     */
    public void writeResultsToXml(FileSystemInfo fileSysInfo, int xmlFlushRate, GenericCache indexToDirCache)
    {
        String sActionPending = isActionPending() ? "1" : "0";
        Long   lActionStartTime = null;
        String md5Hash = null;
        int    nCount = 0;

        m_Logger.info("Action Pending flag = "+sActionPending);

        DataPersistor dataPersistor = null;
        FileLocation fLocation = new FileLocation();
        // The flush rate is applied before the document starts so that it governs every write that
        // follows.
        XmlPersistor dirStatsXmlPersistor = Module.getPersistorProvider().getXmlPersistor("dirstatsrules");
        dirStatsXmlPersistor.setFlushRate(xmlFlushRate);
        dirStatsXmlPersistor.startDocument();
        Map attribs = new HashMap();

        attribs.put("fs_type", FileAnalysisUtils.getFSTypeString(fileSysInfo.getFSType()));
        attribs.put("rule_id", Long.toString(getId()));
        attribs.put("root_dir_name", fileSysInfo.getRootDirName());
        attribs.put("time", Long.toString(m_StartTimeInMs));

        // The same start time is stamped on every location written in the loop below.
        lActionStartTime = new Long(m_StartTimeInMs);
        attribs.put("offset", Long.toString(TimeConversions.getZoneDstOffsetInMs()));

        // Remote shares and local share or path types each get their own extra attributes; any
        // other file system type gets only the common ones.
        if ( fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE )
        {
            attribs.put("share_path", fileSysInfo.getAbsolutePath());
            attribs.put("base_share_name", fileSysInfo.getName());
            attribs.put("share_level", Integer.toString(fileSysInfo.getLevel()));
            attribs.put("ip_address", fileSysInfo.getShareIP());
            attribs.put("remote_device_id", fileSysInfo.getDeviceId());
            attribs.put("access_type", fileSysInfo.getAccessType());
        }
        else if ( fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE ||
                  fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE )
        {
            attribs.put("path", fileSysInfo.getAbsolutePath());
            attribs.put("name", fileSysInfo.getName());
            attribs.put("level", new Integer(fileSysInfo.getLevel()).toString());
        }

        // The persistor's monitor is held for the whole document, so other code synchronizing on
        // the same object cannot interleave its writes.
        synchronized (dirStatsXmlPersistor)
        {
            dirStatsXmlPersistor.writeStartElement("dir_stats", attribs);
            m_Logger.info(CLASS_NAME_PREFIX + "Total num of directories found ->" + m_TotalNumOfValidDirs);
            m_Logger.info(CLASS_NAME_PREFIX + "Number of directories written to xml ->" + getNumOfDirsWrittenToXML());
            m_Logger.info(CLASS_NAME_PREFIX + "Number of directories trimmed ->" + m_NumOfDirsTrimmed);
            dirStatsXmlPersistor.writeStartElement("summary");
            dirStatsXmlPersistor.writeStartElement("duration");
            dirStatsXmlPersistor.writeElement("begin", "" + m_StartTimeInMs );
            dirStatsXmlPersistor.writeElement("end", "" + m_EndTimeInMs );
            dirStatsXmlPersistor.writeEndElement("duration");
            dirStatsXmlPersistor.writeStartElement("sizing");
            // dirsfound and dirsfoundbytes cover every accepted directory, while dirswritten and
            // dirswrittenbytes cover only those still in the list.
            dirStatsXmlPersistor.writeElement("dirsfound", "" + m_TotalNumOfValidDirs);
            dirStatsXmlPersistor.writeElement("dirswritten", "" + getNumOfDirsWrittenToXML());
            dirStatsXmlPersistor.writeElement("dirstrimmed", "" + m_NumOfDirsTrimmed);
            dirStatsXmlPersistor.writeElement("dirsfoundbytes", "" + m_TotalSizeBytesOfAllValidDirs);
            dirStatsXmlPersistor.writeElement("dirswrittenbytes",  "" + getTotalSizeBytesOfValidDirsInList());
            dirStatsXmlPersistor.writeEndElement("sizing");
            dirStatsXmlPersistor.writeEndElement("summary");

            // CREATE BEAN FILE
            if (isActionPending()) {
                // The bean file name joins the rule id with the current time in milliseconds.
                dataPersistor = Module.getPersistorProvider().getDataPersistor("faDirStatsResultBean_"+Long.toString(getId())+"_"+Long.toString(System.currentTimeMillis()));
                nCount = 0;
                }
          
            // The list order is the sort order, so entries appear from the highest to the lowest
            // metric value.
            for ( int index = 0; index < m_ValidDirs.size(); index++ )
            {
                attribs.clear();
                DirStatsInfo tmpDirStatsInfo = (DirStatsInfo) m_ValidDirs.get(index);
                if ( tmpDirStatsInfo != null )
                {
                    // The cache is keyed by the directory index as a Long; a missing entry is
                    // logged and that directory is left out of both outputs.
                    IndexToDirInfo tmpIndexToDirInfo = (IndexToDirInfo) indexToDirCache.getEntry(new Long(tmpDirStatsInfo.getDirIndex()));
                    if ( tmpIndexToDirInfo != null )
                    {
                        String  normalizedDirPath = tmpIndexToDirInfo.getDirPath();
                        if ( fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE )
                        {
                            // For remote shares the file system id inside the stored path is
                            // replaced with the share's absolute path, so the XML shows the share
                            // path.
                            normalizedDirPath = StringUtils.replaceString(normalizedDirPath, fileSysInfo.getFileSystemID(), fileSysInfo.getAbsolutePath(), false);
                        }
                        attribs.put("name",                      normalizedDirPath);
                        attribs.put("nestedDirCount",            Long.toString(tmpDirStatsInfo.getNestedDirCount()));
                        attribs.put("nestedFileCount",           Long.toString(tmpDirStatsInfo.getNestedFileCount()));
                        attribs.put("nestedTotalFileSizeInBytes",Long.toString(tmpDirStatsInfo.getNestedTotalFileSizeInBytes()));
                        attribs.put("nestedFilesPercentOfParentSize", Double.toString(tmpDirStatsInfo.getNestedFilesPercentOfParentSize()));
                        attribs.put("nestedMostRecentlyAccessed", Long.toString(tmpDirStatsInfo.getNestedMostRecentlyAccessed()));
                        attribs.put("nestedMostRecentlyModified", Long.toString(tmpDirStatsInfo.getNestedMostRecentlyModified()));
                        attribs.put("curDirFileCount",           Long.toString(tmpDirStatsInfo.getCurrentDirFileCount()));
                        attribs.put("curDirTotalFileSizeInBytes",Long.toString(tmpDirStatsInfo.getCurrentDirTotalFileSizeInBytes()));
                        attribs.put("curDirFilesPercentOfParentSize",Double.toString(tmpDirStatsInfo.getCurrentDirFilesPercentOfParentSize()));
                        attribs.put("curDirMostRecentlyAccessed",Long.toString(tmpDirStatsInfo.getCurrentDirMostRecentlyAccessed()));
                        attribs.put("curDirMostRecentlyModified",Long.toString(tmpDirStatsInfo.getCurrentDirMostRecentlyModified()));

                        fLocation.setActionStartTime(lActionStartTime);
                        String normalizedFileName = tmpIndexToDirInfo.getDirPath();
                        if ( fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE )
                        {
                            normalizedFileName = StringUtils.replaceString(normalizedFileName, fileSysInfo.getFileSystemID(), fileSysInfo.getAbsolutePath(), false);
                        }
                       
                        // Separators become '/' so the hash input is the same whatever the
                        // platform separator is.
                        normalizedFileName = normalizedFileName.replace(File.separatorChar, NORMALIZED_FILE_SEP);
                        
                        if ( fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE ) {
                             // For local shares the share name and "_" are prefixed, so identical
                             // paths under different share names hash to different identities.
                             md5Hash = CryptUtils.md5Hash(fileSysInfo.getName()  +"_" + normalizedFileName);
                            }
                        else {
                             md5Hash = CryptUtils.md5Hash(normalizedFileName);
                            }     
                        // The same hash goes both into the location record and into the
                        // dirNameIdentity attribute, which ties each XML entry to its bean record.
                        fLocation.setIdent(md5Hash);   
                        attribs.put("dirNameIdentity",md5Hash);
                        
                        String relFileName = tmpIndexToDirInfo.getDirPath();
                        if ( fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE )
                        {
                                // For local shares the relative name swaps the base path for the
                                // share name, but the location path set just below uses the
                                // normalized full path instead.
                                relFileName = StringUtils.replaceString(relFileName, fileSysInfo.getBasePath(), fileSysInfo.getName(), false);
                                fLocation.setType(FileAnalysisUtils.getFSTypeString(CONSTANTS_FA_LOCAL_SHARE_TYPE));
                                fLocation.setPath(normalizedFileName);
                        }
                        else if ( fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE )
                        {
                            // For remote shares the file system id is replaced with the relative
                            // path, which also serves as the share name.
                            relFileName = StringUtils.replaceString(relFileName, fileSysInfo.getFileSystemID(), fileSysInfo.getRelativePath(), false);
                            fLocation.setType(FileAnalysisUtils.getFSTypeString(CONSTANTS_FA_REMOTE_SHARE_TYPE));
                            fLocation.setPath(relFileName);
                            fLocation.setIpaddress(fileSysInfo.getShareIP());
                            fLocation.setShareName(fileSysInfo.getRelativePath());
                        } else if ( fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_FS_TYPE ||
                                    fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE ) {
                                // Local file system and local path types use the stored directory
                                // path without change.
                                fLocation.setType(FileAnalysisUtils.getFSTypeString(fileSysInfo.getFSType()));
                                fLocation.setPath(relFileName);
                        }
                        
                        // The persistor exists only when an action is pending, so the action
                        // attribute carries the pending flag in every branch that actually runs.
                        if ( dataPersistor != null)
                        {
                            boolean ToDo = true;
                            if (ToDo) {
                             attribs.put("action",sActionPending);
                             m_Logger.debug("\t\t Adding to directory action bean");
                             dataPersistor.write(fLocation);
                             nCount++;
                             }
                            else { attribs.put("action","0"); }
                        }
                        else {
                            attribs.put("action",sActionPending);
                        }
                        dirStatsXmlPersistor.writeEmptyElement("dir",    attribs);
                    }
                    else
                    {
                        m_Logger.error(CLASS_NAME_PREFIX + "No IndexToDirInfo object was found for index -> " + tmpDirStatsInfo.getDirIndex() + ", should NEVER happen.");
                    }
                }
                else
                {
                    m_Logger.error(CLASS_NAME_PREFIX + "No DirStatsInfo object was found for index -> " + index + ", should NEVER happen.");
                }
            }

            // Flushing comes before the count check. An empty bean file is deleted, so
            // m_beanFilePrefix stays null; otherwise its identifier is kept for getBeanFilePrefix
            // and the file is closed.
            if ( dataPersistor!= null ) {
                 m_Logger.info(" Flushing persistor = "+dataPersistor.getIdentifier());
                 dataPersistor.flush();
                 if (nCount == 0) {
                     m_Logger.info(" Deleting bean file");
                     dataPersistor.delete();
                     dataPersistor = null;
                    }
                 else {
                       m_beanFilePrefix = dataPersistor.getIdentifier();
                       m_Logger.info(" Bean File = "+m_beanFilePrefix);
                       dataPersistor.close();
                       dataPersistor = null;
                        }
                    }

            // The root element is closed only after all dir entries and the bean file handling are
            // done, still inside the synchronized block.
            dirStatsXmlPersistor.writeEndElement("dir_stats");
            dirStatsXmlPersistor.endDocument();
        }
    }
}
