/*
 * Runs scheduled and on-the-fly file analysis over a set of file systems, as a parser sub-module
 * that subclasses complete with OS-specific scanning. startSubModule builds the schedule from the
 * configuration read in the constructor; each scheduled cycle calls buildFileSystemInfoList,
 * stores the result with setListOfFileSystems, and then calls startFileSystemsFA. That method
 * scans each file system in turn through the abstract startScheduledFA, which feeds entries to
 * persistFDToIncEnc, and publishes the incremental-encoder info into a shared synchronized map
 * before queuing the file system for analysis. startOnTheFly and dumpIncEncListing later decode
 * that info through getIncEncInfo, which falls back to the persisted overhead file when the map is
 * empty. Progress and final states are written as FaStat records, and stopSubModule sets a flag
 * that the scan loops check between file systems.
 */
package mod.sys.fa;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.agent.parser.Parser;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.agent.parser.ParserUtils;
import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.StringUtils;
import com.tektools.utils.TimeConversions;
import com.tektools.utils.ValidInvalidPattern;
import com.tektools.utils.os.OSUtils;

import data.sys.fa.FaModuleConstants;
import data.sys.fa.FaStat;
import data.sys.fa.FaStatBean;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mod.sys.fa.analyzers.FileAnalyzerManager;
import mod.sys.fa.data.AnalyzerJobsQueue;
import mod.sys.fa.data.FAOverheadInfo;
import mod.sys.fa.data.FileActionRestrictionInfo;
import mod.sys.fa.data.FileAnalysisConfigInfo;
import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.data.IncrementalEncoderInfo;
import mod.sys.fa.data.LocalPathConfig;
import mod.sys.fa.data.RemoteShareConfig;
import mod.sys.fa.unix.DataHandler_ls;
import mod.sys.fa.utils.FileAnalysisScheduler;
import mod.sys.fa.utils.IncrementalDecoder;
import mod.sys.fa.utils.IncrementalEncoder;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * An OS specific subclass of FileAnalysis should extend this, at a minimum.
 */
public abstract class OSFileAnalysis extends GenericParserSubModule implements FaModuleConstants, FileFilter {
    
    /**
     * Prefix put on most log messages so this class's entries can be picked out of a shared log.
     */
    private static final String CLASS_NAME_PREFIX = "OSFileAnalysis: ";
    /**
     * Upper bound on storage-module queries in getFileSystemIDs; with RETRY_DELAY_IN_MS between
     * attempts, a run that never gets a list waits nine delays before giving up.
     */
    private static final int MAX_ATTEMPTS = 10;
    /**
     * Pause between file system list queries, in milliseconds, so 60000 is one minute per retry.
     */
    private static final int RETRY_DELAY_IN_MS = 60000;
    /**
     * Multi-option key listing the file action restriction entries; each entry name is joined with
     * the suffixes below to form its per-entry option keys.
     */
    private static final String FILEACTION_FSID = "fileAction";
    private static final String FILEACTION_FSID_DIRPATTERN = ".dirPattern";
    private static final String FILEACTION_FSID_TYPE = ".type";
    private static final String FILEACTION_FSID_NAME = ".fsId";
    private static final String FILEACTION_FSID_SHAREIP = ".shareIp";
    private static final String FILEACTION_FSID_FSTYPE = ".fsType";

    private Logger m_Logger = Logger.getLogger(OSFileAnalysis.class.getName());
    private FileAnalysisScheduler m_FaScheduler = null;
    private IncrementalEncoder m_CurrIncEncoder = null;
    /**
     * Map from file-system key to IncrementalEncoderInfo, created as a synchronized map in the
     * constructor and also used as the monitor that startFileSystemsFA notifies and getIncEncInfo
     * locks.
     */
    private Map m_IncEncInfoMap = null;
    /**
     * Total time spent inside IncrementalEncoder.encode for the current scan, added to by
     * persistFDToIncEnc and set back to zero by handleParsedData when the main parser finishes.
     */
    private long m_IncEncRunningTimeInMs = 0;
    private boolean m_IsOtfEnabled = false;
    /**
     * Matches a "Value too large for defined data type" stderr line and captures the path between
     * the first and last colon-separated parts.
     */
    private Pattern m_ValueTooLargeForDefinedDataType;
    private Pattern m_DatFileNamePattern; 
    private CommandCallback m_Cmd_ls_modified; 
    private CommandCallback m_Cmd_ls_accessed; 
    private DataHandler_ls m_DataHandler_ls_modified; 
    private DataHandler_ls m_DataHandler_ls_accessed;
    /**
     * Last path handled by handleErrorData, so a repeated error for the same path does not run ls
     * again; buildFileSystemInfoList clears it at the start of each cycle.
     */
    private String m_PrevRunFileName;
    /**
     * Argument arrays reused for every ls run: index 0 holds the flag and index 1 is overwritten
     * with the target path before each call.
     */
    private String[] m_Cmd_ls_accessed_params;
    private String[] m_Cmd_ls_modified_params;
    /**
     * Set by stopSubModule and cleared by startSubModule; the scan and dump loops check it before
     * each file system, and handleParsedData checks it before resetting the encode timer.
     */
    private boolean m_FaStopped;
    
    
    /**
     * File systems for the current cycle, replaced wholesale through setListOfFileSystems;
     * startFileSystemsFA and performHouseKeeping read it, so it must be set before those run.
     */
    private Vector m_ListOfFileSystems = new Vector();
    protected DataHandler_FA m_DataHandler_FA;
    protected FileAnalysisConfigInfo m_FaConfigInfo = null;    
    /**
     * Accumulates, across every analysed file system, each rule identifier mapped to a
     * comma-joined string of bean values; cleared at the start of each scheduled cycle.
     */
    private Map m_RuleToBeansMap = new HashMap();
    /**
     * Start of the current day in milliseconds, taken when a scheduled cycle starts and used both
     * as the scan start time and as a time argument when results are written.
     */
    private long m_MidNightTime = 0;
    public long m_FilesScanned = 0;
    public long m_DirectoriesScanned = 0;
    public FileSystemInfo m_CurrentFileSystemInfo = null;
    /**
     * Raised by setAnotherThreadInterrupted; startFileSystemsFA clears it at the start of a cycle
     * and aborts the remaining file systems when it finds it set.
     */
    public boolean m_IsAnyInterrupted = false;
    /**
     * Instance specific variables required for recovery
     */
    public boolean m_IsRetryWorkerEnabled = false;
    /**
     * Maximum number of scan passes when retries are on; see scanningFileSystemInfo for how it
     * bounds the loop.
     */
    public int m_NumberOfRetries = 0;
    
    
    /** Creates a new instance of OSFileAnalysis */
    public OSFileAnalysis(GenericParserModule gpm, ParserMgr mgr) throws Exception {
        // The superclass must be initialised first because setUpFaConfigInfo reads settings
        // through the parser module it stores.
        super(gpm, mgr);
        // The map is wrapped as synchronized because the scheduled scan thread writes to it while
        // on-the-fly or dump work reads it.
        m_IncEncInfoMap = Collections.synchronizedMap(new HashMap());
        // This pattern has to exist before setUpFaConfigInfo runs, since that call may delete .dat
        // files through accept, which uses it.
        m_DatFileNamePattern = ValidInvalidPattern.createPattern("\\.dat$");
        // All configuration is read once here, so later settings changes do not reach the
        // schedule, cache limits or path lists until a new instance is built.
        setUpFaConfigInfo();
        m_ValueTooLargeForDefinedDataType = Pattern.compile(".*?:\\s*(.*?):\\s*Value too large for defined data type");
        // Index 1 of each array is left empty here and filled with the file path just before each
        // ls run in handleErrorData.
        m_Cmd_ls_accessed_params = new String[]{"-ul", ""};
        m_Cmd_ls_modified_params = new String[]{"-l", ""};
    }    
   
    /**
     * implements a FileFilter used to delete all the ".dat" files (indexes, inc-enc cache files, etc.)
     * when on-the-fly analysis is disabled
     */
    public boolean accept(File pathname)
    {
        // Accepts a file when its name matches the .dat pattern; a null path is rejected, so
        // deleteOldIncEncFiles only removes files whose names match.
        boolean retBool=false;
        if (pathname != null)
        {
            Matcher matcher = m_DatFileNamePattern.matcher(pathname.getName());
            retBool = matcher.find();
        }
        return(retBool);
    }
    /**
     * Stderr handler for parser callbacks; besides logging every line, on Unix it recovers entries
     * that the scan reported as too large by running ls on that path and feeding a synthetic
     * record to the callback's parser.
     */
    public void handleErrorData(Callback cb, String line, Exception e)
    {
        boolean doExecute=false;
        m_Logger.error(CLASS_NAME_PREFIX + "Stderr message read (" + cb.getFullName() + ")-->" +  line);
        if (OSUtils.isOSUnix())
        {
            if (line != null)
            {
                // For the line "find: /big/f: Value too large for defined data type", the lazy
                // first part stops at the first colon and group 1 becomes "/big/f".
                Matcher matcher = m_ValueTooLargeForDefinedDataType.matcher(line);
                if (matcher.find()) //found a "Value too large for defined data type" message
                {
                    //get the file name
                    String fileName = matcher.group(1);
                    // Runs ls only when the path differs from the previous one handled; the first
                    // such error of a cycle always runs since the field starts null.
                    if (m_PrevRunFileName != null)
                    {
                        if (!m_PrevRunFileName.equals(fileName))
                        {
                            doExecute=true;
                        }
                    }
                    else
                    {
                        doExecute=true;
                    }
                    if (doExecute == true)
                    {
                        // Stored before ls runs, so a failure below still suppresses a second
                        // attempt for the same path.
                        m_PrevRunFileName = fileName; //save for next time
                        // Fallback size and owner label used when ls gives no value; the times
                        // fall back to zero, which the log lines below print as the epoch date.
                        long size = 2147483648L;
                        String owner = "2GB_limitation";
                        long lastAccess=0;
                        long lastModified=0;
                        
                        // Only ParserNotFoundException is caught here; the synthetic record is
                        // still sent with whatever values were gathered before that failure.
                        try
                        {
                            //execute the ls command here to get access and modified time and owner and feed it to the parser
                            if (m_Cmd_ls_modified == null)
                            {
                                // The ls callback and its data handler are created once and then
                                // reused; on later runs the handler is reinitialised so values
                                // from the previous file do not carry over.
                                m_Cmd_ls_modified = m_ParserMgr.createCommandCallback(m_GenericParserModule, "ls");
                                m_DataHandler_ls_modified = new DataHandler_ls(m_GenericParserModule, m_ParserMgr, m_Cmd_ls_modified);
                            }
                            else if (m_DataHandler_ls_modified != null)
                            {
                                m_DataHandler_ls_modified.initialize();
                            }
                            // startParser is expected to finish the ls run before the handler
                            // getters are read, since owner, size and time are taken from the
                            // handler right after it.
                            CommandParser cpm = m_ParserMgr.getCommandParser(m_Cmd_ls_modified);
                            
                            m_Cmd_ls_modified_params[1] = fileName;
                            cpm.setParams(m_Cmd_ls_modified_params);
                            m_ParserMgr.startParser(m_Cmd_ls_modified);
                            m_Logger.error("   " + CLASS_NAME_PREFIX + "find's file size limitation met, executed ls -l to get meta data for file-->" + fileName);
                            
                            // Each field from ls replaces the fallback only when the handler
                            // produced a value; size and time strings are parsed with
                            // Long.parseLong.
                            if (m_DataHandler_ls_modified.getOwner() != null)
                            {
                                owner = m_DataHandler_ls_modified.getOwner();
                            }
                            m_Logger.error("      " + CLASS_NAME_PREFIX + "owner-->"+ owner);
		
                            if (m_DataHandler_ls_modified.getSizeInBytes() != null)
                            {
                                size =  Long.parseLong(m_DataHandler_ls_modified.getSizeInBytes());
                            }
                            m_Logger.error("      " + CLASS_NAME_PREFIX + "size-->" + size);
			
                            if (m_DataHandler_ls_modified.getFileTime() != null)
                            {
                                lastModified =  Long.parseLong(m_DataHandler_ls_modified.getFileTime());
                            }
                            m_Logger.error("      " + CLASS_NAME_PREFIX + "modified-->" + lastModified);
                            
                            // Only on Solaris running on SPARC is a second ls -ul run to get the
                            // access time; on every other Unix the access time stays zero.
                            if (OSUtils.isOSType("sun")) //solaris on sparc uses "ls -ul" to get last access time
                            {
                                if (OSUtils.getOSArch().equalsIgnoreCase("sparc"))
                                {
                                    if (m_Cmd_ls_accessed == null)
                                    {
                                        m_Cmd_ls_accessed = m_ParserMgr.createCommandCallback(m_GenericParserModule, "ls");
                                        m_DataHandler_ls_accessed = new DataHandler_ls(m_GenericParserModule, m_ParserMgr, m_Cmd_ls_accessed);
                                    }
                                    else if (m_DataHandler_ls_accessed != null)
                                    {
                                        m_DataHandler_ls_accessed.initialize();
                                    }
                                    CommandParser cpa = m_ParserMgr.getCommandParser(m_Cmd_ls_accessed);
                                    m_Cmd_ls_accessed_params[1] = fileName;
                                    cpa.setParams(m_Cmd_ls_accessed_params);
                                    m_ParserMgr.startParser(m_Cmd_ls_accessed);
                                    if (m_DataHandler_ls_accessed.getFileTime() != null)
                                    {
                                        lastAccess =  Long.parseLong(m_DataHandler_ls_accessed.getFileTime());
                                    }
                                    m_Logger.error("      " + CLASS_NAME_PREFIX + "accessed-->" + lastAccess);
                                }
                            }
                        }
                        catch (ParserNotFoundException pnfe)
                        {
                            //if we can't find the parser, just use our defaults
                            m_Logger.error("   " + CLASS_NAME_PREFIX + "failed to execute ls -l (" + pnfe.getMessage() + "), using default values for newLine and passing to parser manually");
                        }
                        
                        // Builds a space-separated record in the order size, owner, access time,
                        // modified time, path, link, file system ID, with a trailing space; e.g.
                        // "2147483648 2GB_limitation 0 0 /big/f 0 0 ".
                        String newLine = size    +                  //size in bytes
                                " " + owner      +                  //owner
                                " " + lastAccess       +           //last access
                                " " + lastModified       +          //last modified
                                " " + fileName   +                  //file name
                                " " + 0   +                         //link
                                " " + 0   +                         //FS ID
                                " ";
                        m_Logger.error("   " + CLASS_NAME_PREFIX + "newLine passed to parser-->" + newLine);
	      
                        m_Logger.error("      " + CLASS_NAME_PREFIX + "fileName-->" + fileName);
                        m_Logger.error("      " + CLASS_NAME_PREFIX + "size-->" +  size);
                        m_Logger.error("      " + CLASS_NAME_PREFIX + "owner-->" +  owner);
                        m_Logger.error("      " + CLASS_NAME_PREFIX + "last access" + " (" + lastAccess + ")" + "-->" +  new Date(lastAccess));
                        m_Logger.error("      " + CLASS_NAME_PREFIX + "last modified" + " (" + lastModified + ")" + "-->" +  new Date(lastModified));
	      
	      //send to parser
                        Parser p = m_ParserMgr.getParser(cb);
                        // The record goes to the parser of the callback that reported the error,
                        // so it is processed like a normal scan line from that command.
                        p.parseLine(newLine);
                    }//end of if (doExecute == true)
                }//end of if (matcher.find())
            }//end of if (line != null)
        }
    }
    /**
     * Ignores the two ls helper callbacks; for every other callback, once its parser reports
     * completion while FA is running and the thread is not interrupted, the encode timing is
     * reset.
     */
    public void handleParsedData(Callback cb, String[] recordNames, boolean isParserFinished )
    {
        if (!cb.equals(m_Cmd_ls_modified))  //to ignore parsing of contents seen through m_Cmd_ls_modified
        {
            if (!cb.equals(m_Cmd_ls_accessed))  //to ignore parsing of contents seen through m_Cmd_ls_accessed
            {
                if (isParserFinished)
                {
                    if (m_FaStopped != true)
                    {
                        if(Thread.currentThread().isInterrupted() != true)
                        {    
                            // Resetting here starts the encode timing afresh for the next scan, so
                            // a stopped or interrupted run keeps its partial total.
                            m_IncEncRunningTimeInMs = 0;
                        }
                    }
                }
            }
        }
    }
    /**
     * Indicates that File Analysis has started. Start the FA Scheduler.
     * 
     * @post This method should execute without exception on all OS types.
     */
    public final void startSubModule() {
        // The flag is cleared before the scheduler starts so scan loops triggered by the new
        // scheduler are not cut short by an earlier stop.
        m_FaStopped = false;
        // Start hour, minute and frequency come from the configuration captured in the
        // constructor.
        m_FaScheduler = new FileAnalysisScheduler(this,
                m_FaConfigInfo.getFaStartHour(),
                m_FaConfigInfo.getFaStartMin(),
                m_FaConfigInfo.getFaFrequency());
        m_FaScheduler.startFileAnalysisScheduler();
    }
    
    /**
     * Indicates that File Analysis has stopped. Stop the FA Scheduler.
     * 
     * @post This method should execute without exception on all OS types.
     */    
    public final void stopSubModule() {
        // The "Terminated" stat is written before the stop flag is set and the scheduler is
        // stopped; stopSubModule requires startSubModule to have run, since it dereferences the
        // scheduler.
        writeTerminatedFAStats();
        m_FaStopped = true;
        m_FaScheduler.stopFileAnalysisScheduler();
        // stopFA is the subclass hook that ends any scan in progress; the loops in this class also
        // see m_FaStopped and skip remaining file systems.
        stopFA();
    }
    
    /**
     * All platforms will need this basic FA configuration info.
     * 
     * @pre module configurations files have already been properly processed.
     * @post members are initialized with the basic info needed for the FA sub-module.
     */
    private void setUpFaConfigInfo() {
        // Each cache limit is read through the module settings with a minimum constant, an upper
        // limit of Long.MAX_VALUE and a default constant for that cache; the directory caches use
        // the directory default.
        long userInfoCacheMaxNumEntries =
                m_GenericParserModule.getSettings().getLong(CONSTANTS_FA_MIN_CACHE_SIZE,
                Long.MAX_VALUE,
                CONSTANTS_FA_DEFAULT_CACHE_SIZE,
                "userInfoCache_maxNumEntries",
                true);
        long fileTypeInfoCacheMaxNumEntries =
                m_GenericParserModule.getSettings().getLong(CONSTANTS_FA_MIN_CACHE_SIZE,
                Long.MAX_VALUE,
                CONSTANTS_FA_DEFAULT_CACHE_SIZE,
                "fileTypeInfoCache_maxNumEntries",
                true);
        long fileTypeExtCacheMaxNumEntries =
                m_GenericParserModule.getSettings().getLong(CONSTANTS_FA_MIN_CACHE_SIZE,
                Long.MAX_VALUE,
                CONSTANTS_FA_DEFAULT_CACHE_SIZE,
                "fileTypeExtCache_maxNumEntries",
                true);
        long userFileTypeCacheMaxNumEntries =
                m_GenericParserModule.getSettings().getLong(CONSTANTS_FA_MIN_CACHE_SIZE,
                Long.MAX_VALUE,
                CONSTANTS_FA_DEFAULT_CACHE_SIZE,
                "userFileTypeInfoCache_maxNumEntries",
                true);
        long dirStatsInfoCacheMaxNumEntries =
                m_GenericParserModule.getSettings().getLong(CONSTANTS_FA_MIN_CACHE_SIZE,
                Long.MAX_VALUE,
                CONSTANTS_FA_DEFAULT_DIR_CACHE_SIZE,
                "dirStatsInfoCache_maxNumEntries",
                true);
        long dirsInfoCacheMaxNumEntries  =
                m_GenericParserModule.getSettings().getLong(CONSTANTS_FA_MIN_CACHE_SIZE,
                Long.MAX_VALUE,
                CONSTANTS_FA_DEFAULT_DIR_CACHE_SIZE,
                "dirsInfoCache_maxNumEntries",
                true);
        long inodeNumCacheMaxNumEntries  =
                m_GenericParserModule.getSettings().getLong(CONSTANTS_FA_MIN_CACHE_SIZE,
                Long.MAX_VALUE,
                CONSTANTS_FA_DEFAULT_CACHE_SIZE,
                "inodeNumCache_maxNumEntries",
                true);
        // Flush rates, start hour and start minute are read the same way with their own minimum,
        // maximum and default constants.
        int xmlFlushRate =
                m_GenericParserModule.getSettings().getInteger(CONSTANTS_FA_MIN_XML_FLUSH_RATE,
                Integer.MAX_VALUE,
                CONSTANTS_FA_DEFAULT_XML_FLUSH_RATE,
                "xmlFlushRate",
                true);
        int dpFlushRate =
                m_GenericParserModule.getSettings().getInteger(CONSTANTS_FA_MIN_DP_FLUSH_RATE,
                Integer.MAX_VALUE,
                CONSTANTS_FA_DEFAULT_DP_FLUSH_RATE,       
                "dpFlushRate",
                true);
        int faStartHour =
                m_GenericParserModule.getSettings().getInteger(CONSTANTS_FA_MIN_START_HOUR,
                CONSTANTS_FA_MAX_START_HOUR,
                CONSTANTS_FA_DEFAULT_START_HOUR,
                "faStartHour",
                true);
        int faStartMin =
                m_GenericParserModule.getSettings().getInteger(CONSTANTS_FA_MIN_START_MIN,
                CONSTANTS_FA_MAX_START_MIN,
                CONSTANTS_FA_DEFAULT_START_MIN,
                "faStartMin",
                true);
        
        // Boolean.valueOf gives true only for the text "true" in any case, so a missing or
        // misspelt setting means false.
        String getUseBupPrivilegeStr = m_GenericParserModule.getSettings().getValue("usebupprivilege");
        boolean usebupprivilege = Boolean.valueOf(getUseBupPrivilegeStr).booleanValue();
        
        String isRetryWorkerEnabled = m_GenericParserModule.getSettings().getValue("isRetryWorkerEnabled"); 
        m_IsRetryWorkerEnabled = Boolean.valueOf(isRetryWorkerEnabled).booleanValue();
        
        // The retry count is bounded by the FA retry constants and is only used when
        // isRetryWorkerEnabled is true.
        m_NumberOfRetries = m_GenericParserModule.getSettings().getInteger(CONSTANTS_FA_MIN_RETRIES, CONSTANTS_FA_MAX_RETRIES, CONSTANTS_FA_DEFAULT_RETRIES, "retryCount",true);
        
        m_Logger.info("OsFileAnalysis.while retrieving the contents from xml : m_IsRetryWorkerEnabled is : "+m_IsRetryWorkerEnabled+", m_NumberOfRetries is : "+m_NumberOfRetries);
        
        boolean showSizeOnDisk = false;
        
        String getSizeOnDisk = m_GenericParserModule.getSettings().getValue("showSizeOnDisk");
        
        showSizeOnDisk = Boolean.valueOf(getSizeOnDisk).booleanValue();
        
        
        //check if OnTheFly is enabled
        m_IsOtfEnabled = ParserUtils.to_boolean(m_GenericParserModule.getSettings().getValue("otfEnabled"));
        // ParserUtils.to_boolean decides how the otfEnabled text is read; its result controls the
        // deletion of old .dat files below.
        m_Logger.warn(CLASS_NAME_PREFIX + "is on-the-fly analysis enabled-->" + m_IsOtfEnabled);
        
        // With on-the-fly analysis off, every .dat file in the persistor data directory is deleted
        // at construction, so no earlier encoder output survives for later decoding.
        if (m_IsOtfEnabled == false)
        {
            //delete all the old inc-enc files
            deleteOldIncEncFiles();
        }
        
        // Frequency text is passed on as given, defaulting to "Daily" when the setting is absent.
        String faFrequency = m_GenericParserModule.getSettings().getValue("faFrequency");
        if (faFrequency == null) {
            faFrequency = "Daily";
        }
        // Throws if fileAgeCats is missing or holds a non-integer, which makes the constructor
        // fail.
        int[] fileAgeCategories = parseOutFileAgeCategories();
        Vector excludedFileSystemIDs = parseOutExcludedFileSystemIDs();
        List localPaths = new ArrayList();
        buildLocalPathsList(localPaths);
        List remoteShares = new ArrayList();
        buildRemoteSharesList(remoteShares);
        // Holds null rather than an empty list when no file action entries are configured.
        List fileActionRestrictions = loadFileActionRestrictions();
        
        // Remote share ownership defaults to true and is only turned off when the setting is
        // present and not "true".
        boolean remoteSharesOwnership = true;
        String getRemoteSharesOwnershipStr = m_GenericParserModule.getSettings().getValue("getRemoteSharesOwnership");
        if (getRemoteSharesOwnershipStr != null) {
            remoteSharesOwnership = Boolean.valueOf(getRemoteSharesOwnershipStr).booleanValue();
        }
        m_FaConfigInfo = new FileAnalysisConfigInfo(userInfoCacheMaxNumEntries,
                fileTypeInfoCacheMaxNumEntries,
                fileTypeExtCacheMaxNumEntries,
                userFileTypeCacheMaxNumEntries,
                dirStatsInfoCacheMaxNumEntries,
                dirsInfoCacheMaxNumEntries,
                inodeNumCacheMaxNumEntries,
                xmlFlushRate,
                dpFlushRate,
                faStartHour,
                faStartMin,
                faFrequency,
                fileAgeCategories,
                excludedFileSystemIDs,
                localPaths,
                remoteShares,
                fileActionRestrictions,
                remoteSharesOwnership,
                usebupprivilege,
                showSizeOnDisk);
    }
    
    /**
     * Parse the file_age_cats from the configuration into an int array.
     * 
     * @return An array of ints taken from the configuration info file_age_cats.
     */
    private int[] parseOutFileAgeCategories() {
        // Splits the comma-separated setting into integers in the order given; e.g. "30,90,180"
        // becomes [30, 90, 180].
        int[] retFileAgeCats = null;
        String fileAgeCats = m_GenericParserModule.getSettings().getValue("fileAgeCats");
        // StringTokenizer throws NullPointerException on a null string, so the fileAgeCats setting
        // must be present.
        StringTokenizer facTokenizer = new StringTokenizer(fileAgeCats, ",");
        retFileAgeCats = new int[facTokenizer.countTokens()];
        int index = 0;
        while (facTokenizer.hasMoreTokens()) {
            // Tokens are not trimmed, so "30, 90" fails with NumberFormatException on " 90".
            retFileAgeCats[index] = Integer.parseInt(facTokenizer.nextToken());
            index++;
        }
        return retFileAgeCats;
    }
    
    /**
     * Parse the volume IDs to exclude from the file analysis
     * from the configuration into a vector of Strings.
     *
     * @return A vector of strings taken from the configuration
     *         info excludeVol, or null if the configuration info
     *         excludeVol was null or "ttnull".
     */
    private Vector parseOutExcludedFileSystemIDs() {
        // Returns null for an absent setting, the "ttnull" marker, or a value with no tokens;
        // otherwise a lowercased, trimmed list.
        Vector retExcFileSystemIDs = null;
        String excFileSystemIDs = m_GenericParserModule.getSettings().getValue("excludeVol");
        if (excFileSystemIDs != null && !excFileSystemIDs.equals("ttnull")) {
            // Entries are split on "|"; e.g. "C:\ | D:" yields "c:\" and "d:" after trim and
            // lowercase.
            StringTokenizer fsiTokenizer = new StringTokenizer(excFileSystemIDs, "|");
            int numExcFileSystemIDs = fsiTokenizer.countTokens();
            if (numExcFileSystemIDs > 0) {
                retExcFileSystemIDs = new Vector(numExcFileSystemIDs);
                while (fsiTokenizer.hasMoreTokens()) {
                    // Lowercasing here is what lets trimFileSystemIDs compare case-insensitively
                    // by lowercasing only the candidate IDs.
                    String tmpFileSystemID = fsiTokenizer.nextToken().trim();
                    retExcFileSystemIDs.add(tmpFileSystemID.toLowerCase());
                }
            }
        }
        if (retExcFileSystemIDs != null) {
            m_Logger.warn(CLASS_NAME_PREFIX + "List of all file system IDs to be excluded from file analysis:");
            Iterator fsiIter = retExcFileSystemIDs.iterator();
            while (fsiIter.hasNext()) {
                m_Logger.warn(CLASS_NAME_PREFIX + "file system ID -> " + fsiIter.next());
            }
        } else {
            m_Logger.warn(CLASS_NAME_PREFIX + "No file system IDs will be excluded during file analysis.");
        }
        return retExcFileSystemIDs;
    }
    
    /**
     * Starts FA scanning on the file system list and queues each scanned
     * file system for analysis.
     * @pre Call to buildFileSystemInfoList() must be made
     */
    public void startFileSystemsFA() throws InterruptedException,Exception {
        // Runs one scheduled scan cycle: housekeeping, "Queued" stats for every file system, then
        // each file system scanned in order with its encoder info published and queued for
        // analysis.
        FaStatBean faStatBean = new FaStatBean();
        // The shared map and rule map are emptied first, so getIncEncInfo returns nothing for a
        // file system until its scan in this cycle publishes it, unless the map is reloaded from
        // the overhead file while empty.
        m_IncEncInfoMap.clear();
        m_RuleToBeansMap.clear();
        m_IsAnyInterrupted = false;
        // Midnight of today is used as the scan start time for every file system in this cycle
        // rather than the real time each scan begins.
        m_MidNightTime = TimeConversions.getStartOfDayInMs(System.currentTimeMillis());
        if(Thread.currentThread().isInterrupted())
        {
            throw new InterruptedException();
        }
        if(!m_ListOfFileSystems.isEmpty()){
            IncrementalEncoderInfo incEncInfo = new IncrementalEncoderInfo();
            // Runs before housekeeping, which reads the overhead file that this call may update.
            incEncInfo.updateOverheadEntries(this);
            // Drops overhead entries and their files for file systems no longer in
            // m_ListOfFileSystems, then rewrites the overhead file.
            performHouseKeeping();
            // The first persist replaces old stat data; every later persist in this cycle appends
            // or updates, since removeOldData is set false.
            faStatBean.setRemoveOldData(true);
            faStatBean.persist();
            for(Iterator statIter=m_ListOfFileSystems.iterator();statIter.hasNext();){
                FileSystemInfo fileSystemInfo = (FileSystemInfo)statIter.next();
                faStatBean.createFaStat(fileSystemInfo,new Long(System.currentTimeMillis()),null,null,"Queued",null,null);
            }
            Iterator fsiIter = m_ListOfFileSystems.iterator();
            int fileAnalyzerManagerID = 0;
            // Stops between file systems when stopSubModule has run; a stop during a scan only
            // takes effect after that scan finishes.
            while (fsiIter.hasNext() && (m_FaStopped != true)) {
                // Another worker raising the shared flag aborts the remaining file systems with
                // InterruptedException.
                if (getIsAnyThreadInterrupted()) {
                    throw new InterruptedException();
                }
                // Counters are per file system and are read by scanningFileSystemInfo to decide on
                // a retry.
                m_FilesScanned = 0; 
                m_DirectoriesScanned = 0;
                m_CurrentFileSystemInfo = (FileSystemInfo)fsiIter.next();
                String fsName  = m_CurrentFileSystemInfo.getFileSystemID();
                m_Logger.info(CLASS_NAME_PREFIX + "Performing Scanning on file system ID -> " + m_CurrentFileSystemInfo.getFileSystemID());
                // Subclass hook run before the encoder is created; false marks a scheduled rather
                // than on-the-fly run.
                performOSSpecificSetup(m_CurrentFileSystemInfo, false);
                // The ID counts file systems published so far in this cycle, starting at 0, and
                // only advances after a scan completes without an exception.
                m_CurrIncEncoder = new IncrementalEncoder( fileAnalyzerManagerID, m_FaConfigInfo);
                faStatBean.createFaStat(m_CurrentFileSystemInfo,null,new Long(System.currentTimeMillis()),null,"In progress - Scanning",new Long(0),new Long(0));
                faStatBean.setRemoveOldData(false);
                faStatBean.persist();
                // Scan start is set to midnight, not the current time; the end time is set from
                // the clock after publishing.
                m_CurrIncEncoder.getIncEncInfo().setScanStartTime(m_MidNightTime);
                try
                {
                    scanningFileSystemInfo(faStatBean);
                }
                finally
                {
                    // The encoder is stopped even when scanning throws, so its output is closed
                    // before the exception leaves this method.
                    m_CurrIncEncoder.stop();
                }
                m_Logger.info(CLASS_NAME_PREFIX + " after completing scanning and before accessing map for file system ID -> " + m_CurrentFileSystemInfo.getFileSystemID());
                // Publishing under the map's monitor and then calling notifyAll wakes any thread
                // waiting on the map for this file system's info.
                synchronized(m_IncEncInfoMap)
                {
                    if(m_CurrentFileSystemInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE && OSUtils.isOSUnix())
                    {
                        fsName = m_CurrentFileSystemInfo.getShareIP() + m_CurrentFileSystemInfo.getRelativePath().toLowerCase();
                        m_IncEncInfoMap.put(incEncInfo.getFileSystemNameFromIncEncMap(m_CurrentFileSystemInfo.getShareIP() + m_CurrentFileSystemInfo.getRelativePath().toLowerCase(),false),
                                     m_CurrIncEncoder.getIncEncInfo());
                    }
                    else if(m_CurrentFileSystemInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE || m_CurrentFileSystemInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE)
                    {
                        fsName = m_CurrentFileSystemInfo.getRelativePath().toLowerCase();
                        m_IncEncInfoMap.put(incEncInfo.getFileSystemNameFromIncEncMap(m_CurrentFileSystemInfo.getRelativePath().toLowerCase(),false),
                                        m_CurrIncEncoder.getIncEncInfo());
                  
                    }
                    else
                    {
                        m_IncEncInfoMap.put(incEncInfo.getFileSystemNameFromIncEncMap(m_CurrentFileSystemInfo.getFileSystemID().toLowerCase(),false),
                                        m_CurrIncEncoder.getIncEncInfo());
                    }
                    m_IncEncInfoMap.notifyAll();
                }
                fileAnalyzerManagerID++;
                // The end time is set after publishing; because the map holds the same info
                // object, readers see the update.
                m_CurrIncEncoder.getIncEncInfo().setScanEndTime(System.currentTimeMillis());
                // The queued name is the same derived name that was used for the map key.
                AnalyzerJobsQueue.addJobToQueue(fsName);
                m_Logger.debug(CLASS_NAME_PREFIX + "AnalyzerJobsQueue.getAnalyzerJobsList() is : "+AnalyzerJobsQueue.getAnalyzerJobsList()+" and m_IncEncInfoMap is : "+m_IncEncInfoMap);
                m_Logger.info(CLASS_NAME_PREFIX + "Completing Scanning on file system ID -> " + m_CurrentFileSystemInfo.getFileSystemID());
            }
        }
        else
        {
            m_Logger.error(CLASS_NAME_PREFIX +"No file systems found for file analysis.");
        }
        // A final interrupt check so a caller learns of an interruption that arrived during the
        // last file system.
        if(Thread.currentThread().isInterrupted())
        {
            throw new InterruptedException();
        }
    }
    
    /**
     * This method attempts the scanning of the file systems and also retry
     * the process one defined number of time as configured in the configuration file.
     * @pre Need to call buildFileSystemInfoList().
     * @see buildFileSystemInfoList().
     */
    public void scanningFileSystemInfo(FaStatBean faStatBean) throws InterruptedException{
        // Runs startScheduledFA at least once and repeats while no files were scanned, retries are
        // enabled and the pass count is below m_NumberOfRetries.
        int count = 0;
        do
        {
            m_Logger.info(CLASS_NAME_PREFIX + " inside scanningFileSystemInfo : scanning "+m_CurrentFileSystemInfo.getFileSystemID()+" for "+count+" th time");
            if(Thread.currentThread().isInterrupted())
            {
                throw new InterruptedException();
            }    
            // The subclass scan is expected to call persistFDToIncEnc for each entry, which is how
            // m_FilesScanned grows.
            startScheduledFA(m_CurrentFileSystemInfo);
            if(Thread.currentThread().isInterrupted())
            {
                throw new InterruptedException();
            }
            // The count stored on the file system is the latest pass's, since m_FilesScanned is
            // not reset between passes here and only grows.
            m_CurrentFileSystemInfo.setFilesScanned(m_FilesScanned);
            // Any pass with zero files sleeps ten seconds, even the last; e.g. retries on,
            // m_NumberOfRetries 3, every pass empty: three passes and three sleeps, about 30
            // seconds; with retries off, one pass and one sleep.
            if (m_FilesScanned == 0) {
                
                Thread.sleep(10000);
            }
            count++;
            m_Logger.info("OsFileAnalysis.scanningFileSystemInfo : at the end : "+ count+" and m_FilesScanned is : "+m_FilesScanned);
        }while(m_FilesScanned == 0 && m_IsRetryWorkerEnabled == true && count < m_NumberOfRetries);
    }
    /**
     * Builds the list of file systems the File Analysis should scan. Makes
     * appropriate requests to storage module based on the configuration file,
     * and/or local paths directories configured.
     *
     * @return the list of FileSystemInfo objects to be scanned.
     */
    public synchronized Vector buildFileSystemInfoList(){
        // Order of the result: storage-module file systems first, then local path directories,
        // then remote share directories.
        Vector retFileSystemInfoList = new Vector();
        try{
            Vector fileSystemIDs;
            // Clearing this lets handleErrorData run ls again for a path it handled in an earlier
            // cycle.
            m_PrevRunFileName = null; //initialize
            // Returns null when no list was obtained or when every ID was excluded; then only
            // local paths and remote shares are used.
            fileSystemIDs = getFileSystemIDs();
            
            if(Thread.currentThread().isInterrupted())
            {
                throw new InterruptedException();
            }
            
            if (fileSystemIDs != null) { //the storage module lists 
                Iterator fsiIter = fileSystemIDs.iterator();
                while (fsiIter.hasNext()) {
                    String tmpFileSystemID = (String)fsiIter.next();
                    // Storage-module file systems are always level 0 and of the local FS type.
                    FileSystemInfo fileSystemInfo = new FileSystemInfo(tmpFileSystemID, 0, CONSTANTS_FA_LOCAL_FS_TYPE);
                    retFileSystemInfoList.add(fileSystemInfo);    
                }
                
            }
            
            if(Thread.currentThread().isInterrupted())
            {
                throw new InterruptedException();
            }
            // Both lists come from the configuration object; getLocalPaths and getRemoteShares
            // must return non-null lists, since isEmpty is called on them.
            List localPaths = m_FaConfigInfo.getLocalPaths();
            
            if (!localPaths.isEmpty()) {
                List localPathsFileSystemInfoList = buildLocalPathsFileSystemInfoList(localPaths);
                if (localPathsFileSystemInfoList != null) {
                    Iterator lpFSInfoIter = localPathsFileSystemInfoList.iterator();
                    while (lpFSInfoIter.hasNext()) {
                        FileSystemInfo tmpFileSystemInfo = (FileSystemInfo)lpFSInfoIter.next();
                        retFileSystemInfoList.add(tmpFileSystemInfo);    
                    }
                } else {
                    m_Logger.error(CLASS_NAME_PREFIX + "Local path file system info list was null, even though local paths list was not empty.");
                }
            }
            
            if(Thread.currentThread().isInterrupted())
            {
                throw new InterruptedException();
            }
            List remoteShares = m_FaConfigInfo.getRemoteShares();
            if (!remoteShares.isEmpty()) {
                List remoteSharesFileSystemInfoList = buildRemoteSharesFileSystemInfoList(remoteShares);
                if (remoteSharesFileSystemInfoList != null) {
                    Iterator rsFSInfoIter = remoteSharesFileSystemInfoList.iterator();
                    while (rsFSInfoIter.hasNext()) {
                        FileSystemInfo tmpFileSystemInfo = (FileSystemInfo)rsFSInfoIter.next();
                        retFileSystemInfoList.add(tmpFileSystemInfo);    
                    }
                } else {
                    m_Logger.error(CLASS_NAME_PREFIX + "Remote shares file system info list was null, even though remote shares list was not empty.");
                }
            }
            
            if(Thread.currentThread().isInterrupted())
            {
                throw new InterruptedException();
            }
        }catch (InterruptedException e) {
            Thread currThread = Thread.currentThread();
            currThread.interrupt();
            m_Logger.error(CLASS_NAME_PREFIX + currThread.getName() + " interrupted ");
        }
        
        return retFileSystemInfoList;
    }
    /**
     * Collect all the relevant file system IDs via requests to the
     * storage module. Timeouts in the request should be handled via
     * a number of retries for a valid file system request until
     * MAX_ATTEMPTS has been exceeded. A timed wait should be made
     * in between file system ID retrieval requests.
     * 
     * @return A vector of the file system IDs taken from the response
     *          to the file system request.
     */
    private Vector getFileSystemIDs() {
        // Queries the storage module until a non-empty list arrives or MAX_ATTEMPTS is reached,
        // then drops excluded IDs.
        Vector retFileSystemIDs = null;
        Vector allFileSystemIDs = null;
              
        boolean validFSList = false;        
        try{
            for (int attemptCount = 0; attemptCount < MAX_ATTEMPTS; attemptCount++) {
                if(Thread.currentThread().isInterrupted())
                {
                    throw new InterruptedException();
                }
                // A null result and an empty result are both treated as failures and logged with
                // the attempt number.
                allFileSystemIDs = queryForAllFileSystemIDs();
              
                if (allFileSystemIDs != null) {
                    if (!allFileSystemIDs.isEmpty()) {
                        validFSList = true;
                        break;
                    } else {
                        m_Logger.warn(CLASS_NAME_PREFIX + "An empty file system list was received, attempt -> " + (attemptCount + 1) + ".");
                    }
                } else {
                    m_Logger.warn(CLASS_NAME_PREFIX + "Retrieved list of all file system IDs was null, attempt -> " + (attemptCount + 1) + ".");
                }
                if (Thread.currentThread().isInterrupted())
                {
                    throw new InterruptedException();
                }
                // No sleep follows the final attempt; e.g. with 10 attempts there are at most 9
                // one-minute waits.
                if (validFSList == false) {
                    if ((attemptCount + 1) < MAX_ATTEMPTS) {
                        m_Logger.warn(CLASS_NAME_PREFIX + "Will retry request for file system list after a brief delay.");
                        try {
                            // Any exception from the sleep, interruption included, ends the loop
                            // with no valid list, so the method returns null.
                            Thread.sleep(RETRY_DELAY_IN_MS);
                        } catch (Exception e) {
                            m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught, will break out of for loop.", e);
                            break;
                        }
                    } else {
                        m_Logger.error(CLASS_NAME_PREFIX + "Failed to retrieve a valid file system list after " + (attemptCount + 1) + " attempts.");
                    }
                }
            } 
            if (validFSList) {
                m_Logger.warn(CLASS_NAME_PREFIX + "List of all file system IDs retrieved from remote module:");
                Iterator fsiIter = allFileSystemIDs.iterator();
                while (fsiIter.hasNext()) {
                    m_Logger.warn(CLASS_NAME_PREFIX + "file system ID -> " + fsiIter.next());
                }
                // Without an exclusion list the storage list is returned as is.
                if (m_FaConfigInfo.getExcludedFileSystemIDs() != null) {
                    retFileSystemIDs = trimFileSystemIDs(allFileSystemIDs, m_FaConfigInfo.getExcludedFileSystemIDs());
                } else {
                    retFileSystemIDs = allFileSystemIDs;
                }
            }
        }catch (InterruptedException e) {
            Thread currThread = Thread.currentThread();
            currThread.interrupt();
            m_Logger.error(CLASS_NAME_PREFIX + currThread.getName() + " interrupted ");
        }
        
        return retFileSystemIDs;
    }
    
    /**
     * Remove the excluded file system IDs from the list file system IDs.
     * 
     * @param allFileSystemIDs The list of all file system IDs retrieved from the storage
     *        module.
     * @param excludedFileSystemIDs The list of file system IDs that will be excluded.
     * @return A new vector containing the file system IDs to be analyzed.
     */
    private Vector trimFileSystemIDs(Vector allFileSystemIDs, Vector excludedFileSystemIDs) {
        // Keeps each ID unless it matches an excluded ID with or without a trailing separator;
        // returns null instead of an empty vector when nothing is left.
        Vector retFileSystemIDs = null;
        Iterator allFSIIter = allFileSystemIDs.iterator();
        while (allFSIIter.hasNext()) {
            String tmpFileSystemID = (String)allFSIIter.next();
            String tmpFileSystemIDWithSeparator = null;
            String tmpFileSystemIDWithoutSeparator = null;
            // Builds both forms; on Unix "/export" is compared as "/export" and "/export/", so an
            // exclusion written either way removes it.
            if (tmpFileSystemID.endsWith(File.separator)) {
                tmpFileSystemIDWithSeparator = tmpFileSystemID;
                tmpFileSystemIDWithoutSeparator = new String(tmpFileSystemID.substring(0, tmpFileSystemID.length() - 1));
            } else {
                tmpFileSystemIDWithSeparator = new String(tmpFileSystemID + File.separator);
                tmpFileSystemIDWithoutSeparator = tmpFileSystemID;
            }
            // Only the candidate is lowercased; the exclusion list was lowercased when parsed.
            if (!excludedFileSystemIDs.contains(tmpFileSystemIDWithSeparator.toLowerCase()) && !excludedFileSystemIDs.contains(tmpFileSystemIDWithoutSeparator.toLowerCase())) {
                if (retFileSystemIDs == null) {
                    retFileSystemIDs = new Vector();
                }
                // The kept ID keeps its original case and form.
                retFileSystemIDs.add(tmpFileSystemID);
            }
        }
        if (retFileSystemIDs != null) {
            m_Logger.warn(CLASS_NAME_PREFIX + "List of trimmed file system IDs to be included in file analysis:");
            Iterator fsiIter = retFileSystemIDs.iterator();
            while (fsiIter.hasNext()) {
                m_Logger.warn(CLASS_NAME_PREFIX + "file system ID -> " + fsiIter.next());
            }
        }
        return retFileSystemIDs;
    }
    
    /**
     * Execute a query for all of the file system IDs from the storage module.
     * 
     * @return A vector of file system IDs (strings), or null if none exist.
     */
    private Vector queryForAllFileSystemIDs() {
        Vector retFileSystemIDS = null;
        try {
            Vector emptyParams = new Vector();
            // The call is made by name through Module.execute with no arguments, and the result
            // must be a Vector of strings.
            retFileSystemIDS = (Vector)Module.execute("mod.sys.strg.Storage.getFileSystemIDs", emptyParams);
        } catch (Exception e) {
            // Exceptions are logged and turned into a null result, which getFileSystemIDs counts
            // as a failed attempt.
            m_Logger.error(CLASS_NAME_PREFIX + "Exception caught: " + e.getMessage(), e);
        }
        return retFileSystemIDS;
    }    
    
    /**
     * Called by the subclass scan for each entry; encodes it into the current encoder, times the
     * call, counts files and directories, and writes a progress stat at a fixed interval.
     */
    public void persistFDToIncEnc(FileDescription tmpFD)
    {
        
        //add this file to the encoder file
        try
        {
            // With no encoder the entry is neither encoded nor counted.
            if(m_CurrIncEncoder != null)
            {
                //for benchmarking
                long startTime = System.currentTimeMillis();
                m_CurrIncEncoder.encode(tmpFD);
                long endTime = System.currentTimeMillis();
                m_IncEncRunningTimeInMs += (endTime - startTime);
                // Directories and files are counted apart; only the file count decides whether
                // scanningFileSystemInfo retries.
                if(!tmpFD.isDirectory())
                    m_FilesScanned = m_FilesScanned+ 1;
                else
                    m_DirectoriesScanned = m_DirectoriesScanned+ 1;
                long totalCount = m_FilesScanned + m_DirectoriesScanned;
                // Progress is persisted each time the combined count reaches a multiple of
                // RUNNING_FILE_COUNT_MOD_VAL.
                if(totalCount%RUNNING_FILE_COUNT_MOD_VAL == 0){
                    FaStatBean faStatBean = new FaStatBean();
                    faStatBean.setRemoveOldData(false);
                    faStatBean.createFaStat(m_CurrentFileSystemInfo,null,null,null,"In progress - Scanning",new Long(m_FilesScanned),new Long(m_DirectoriesScanned));
                    faStatBean.persist();
                    m_Logger.warn(CLASS_NAME_PREFIX + " Have scanned " + totalCount + " file and/or directory entries.");
                }
            }
        }
        catch (Exception e)
        {
            m_Logger.error(CLASS_NAME_PREFIX + ".analyzeFile(): caught exception", e);
        }
    }
    /**
     * performs on the fly desired actions on the given file systems. Builds the file analyzer
     * manager based on the exhausted rules list from the  analysis on the previous cycle and
     * executes the analysis on the given file system.
     * @pre file system list for on the by the user for on the fly should not be null.
     */
    public void startOnTheFly(Vector fileSystemsList){
        // Decodes each selected file system's stored encoder info in rules-only mode through a
        // fresh FileAnalyzerManager, one file system at a time.
        try
        {
            FileAnalyzerManager currentFileAnalyzerManager=null;
            if(!fileSystemsList.isEmpty())
            {
                Iterator fsIter = fileSystemsList.iterator();
                int fileAnalyzerManagerID = 0;
                while(fsIter.hasNext())
                {
                FileSystemInfo tmpFileSystemInfo = (FileSystemInfo)fsIter.next();
                m_Logger.info(CLASS_NAME_PREFIX + "waiting in queue to perform OTF on file system ID -> " + tmpFileSystemInfo.getFileSystemID());
                String fsName = "";
                // The name is derived like startFileSystemsFA's key, except that local share and
                // local path names keep their case here.
                if(tmpFileSystemInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE && OSUtils.isOSUnix())
                        fsName = tmpFileSystemInfo.getShareIP() + tmpFileSystemInfo.getRelativePath().toLowerCase();
                else if(tmpFileSystemInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE || tmpFileSystemInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE)
                    fsName = tmpFileSystemInfo.getRelativePath();
                else
                    fsName = tmpFileSystemInfo.getFileSystemID().toLowerCase();
                
                // Work for one file system runs under the monitor of the derived name string, and
                // notifyAll at the end wakes threads waiting on that same object.
                synchronized(fsName)
                {
                    m_Logger.info(CLASS_NAME_PREFIX + "Performing file OTF on file system ID -> " + fsName);
                    // Passing true marks the setup as on-the-fly; performAnalysisOnFileSystem
                    // calls the matching cleanup.
                    performOSSpecificSetup(tmpFileSystemInfo, true);
                    
                    if(Thread.currentThread().isInterrupted())
                    {
                        throw new InterruptedException();
                    }
                    
                    // The manager is built in on-the-fly mode with a per-call ID starting at 0.
                    currentFileAnalyzerManager= new FileAnalyzerManager(tmpFileSystemInfo,m_FaConfigInfo,true,fileAnalyzerManagerID);
                    m_Logger.info(CLASS_NAME_PREFIX + "currentFileAnalyzerManager is -> "+ currentFileAnalyzerManager);
                    performAnalysisOnFileSystem(tmpFileSystemInfo, currentFileAnalyzerManager, true);
                    
                    if(Thread.currentThread().isInterrupted())
                    {
                        throw new InterruptedException();
                    }
                    currentFileAnalyzerManager = null;
                    fsName.notifyAll();
                    fileAnalyzerManagerID++;
                }
                }
            }
            else
                m_Logger.warn(CLASS_NAME_PREFIX + "There are no file systems selected for File Analysis to perform OnTheFly");
        }
        catch (InterruptedException e) {
            Thread currThread = Thread.currentThread();
            currThread.interrupt();
            m_Logger.error(CLASS_NAME_PREFIX + currThread.getName() + " interrupted ");
        }catch(Exception e){
            m_Logger.error("OSFileAnalysis:  Exception occured is : "+e);
            Module.redirectException(e);
        }
    }
    /**
     * Performs the analysis on a file system.
     *
     * @param fileSystemInfo The data describing the file system that will
     *        be analyzed (decoded).
     * @param currentFileAnalyzerManager The FileAnalyzerManager object that manages all of the
     *        file analyzers.
     * @param rulesOnlyAnalysis Indicates whether or not the analysis to be done on the file system
     *        considers rules only, as indicated by this value, and if true
     *        will degenerate into a "dummy" encoding/decoding process where no
     *        stats or other analysis results will be retained.
     * @pre the FS id's must distinct.
     * @pre the curernt fileanalyzer manager should not be null.
     */ 
    public void performAnalysisOnFileSystem(FileSystemInfo fileSystemInfo,
            FileAnalyzerManager currentFileAnalyzerManager,boolean rulesOnlyAnalysis)
                     throws InterruptedException {
        // Looks up the encoder info of the file system; the flag selects which key variant is
        // looked up.
        IncrementalEncoderInfo tmpIncEncInfo = getIncEncInfo(fileSystemInfo,rulesOnlyAnalysis);
        if (tmpIncEncInfo != null) {  
            IncrementalDecoder tmpIncDec = new IncrementalDecoder();
            m_Logger.info(CLASS_NAME_PREFIX + " About to decoding the Incremental encoding file for "+fileSystemInfo.getFileSystemID()+" file system");
            // Results are written only when decode reports success; an interrupt after decoding
            // skips the write.
            if (tmpIncDec.decode(currentFileAnalyzerManager, tmpIncEncInfo, true, rulesOnlyAnalysis)) {
                if(Thread.currentThread().isInterrupted())
                {
                    throw new InterruptedException();
                }
                currentFileAnalyzerManager.writeResultsToXml(0L, m_MidNightTime, tmpIncEncInfo);
            }
        } else {
            m_Logger.warn(CLASS_NAME_PREFIX + "No inc-enc info found for filesystem -> " + fileSystemInfo.getFileSystemID() + ".");
            m_Logger.warn(CLASS_NAME_PREFIX + "Check to see if this is a new file system, or if the scheduled FA failed for this file system.");
        }
        // Cleanup and rule merging run whether or not encoder info existed or decode succeeded;
        // the manager must not be null.
        performOSSpecificCleanup(fileSystemInfo, rulesOnlyAnalysis);
        addToRulesToBeanMap(currentFileAnalyzerManager.getRulesToBeanMap());
    }
    /**
     * Performs an incremental decode of each file system and records the
     * resulting listing file.
     *
     * @param fileSystemGZFileMap Map that receives, per file system ID, the path of
     *        the dumped listing file.
     */
    public void dumpIncEncListing(Map fileSystemGZFileMap) throws Exception {
        // Decodes every file system's stored encoder output in listing mode and records the path
        // of each resulting gz listing.
        FileAnalyzerManager currentFileAnalyzerManager=null;
        int fileSystemId =0;
        try
            {
                // Builds the file system list itself when no cycle has set one, so this can run
                // before any scheduled scan.
                if (m_ListOfFileSystems.isEmpty()) setListOfFileSystems(buildFileSystemInfoList());
                new IncrementalEncoderInfo().updateOverheadEntries(this);
                if (!m_ListOfFileSystems.isEmpty())
                {
                    Iterator fsiIter = m_ListOfFileSystems.iterator();
                    // Stops before the next file system once stopSubModule has run.
                    while (fsiIter.hasNext() && (m_FaStopped != true)) {
                        FileSystemInfo tmpFileSystemInfo = (FileSystemInfo)fsiIter.next();
                        // Uses the on-the-fly key variant, as startOnTheFly does.
                        IncrementalEncoderInfo tmpIncEncInfo = getIncEncInfo(tmpFileSystemInfo,true);
                        if (tmpIncEncInfo != null) {  
                            IncrementalDecoder tmpIncDec = new IncrementalDecoder();
                            currentFileAnalyzerManager= new FileAnalyzerManager(tmpFileSystemInfo,m_FaConfigInfo,false,fileSystemId);
                            if(Thread.currentThread().isInterrupted())
                            {
                                throw new InterruptedException();
                            }
                            // Both decode flags are false here, unlike
                            // performAnalysisOnFileSystem, which passes true and its rules-only
                            // flag.
                            boolean retStatusOk = tmpIncDec.decode(currentFileAnalyzerManager, tmpIncEncInfo, false, false);
                            if(Thread.currentThread().isInterrupted())
                            {
                                throw new InterruptedException();
                            }
                            if(retStatusOk) {
                                // The recorded path is the module data directory plus the encoder
                                // file name with "_filesys_ls.gz" appended; e.g. encoder file
                                // "abc" gives "<data dir>/abc_filesys_ls.gz".
                                fileSystemGZFileMap.put(tmpFileSystemInfo.getFileSystemID(), new File(Module.getLoader().getLoadRecord(Module.getType()).getDataDirectory(), tmpIncEncInfo.getIncEncFileName() + "_"+ "filesys_ls.gz").getPath());
                            }
                            m_Logger.info(CLASS_NAME_PREFIX + "retStatusOk value returned from decode call -> " + retStatusOk);
                        } else {
                            m_Logger.warn(CLASS_NAME_PREFIX + "No inc-enc info found for filesystem -> " + tmpFileSystemInfo.getFileSystemID() + ".");
                            m_Logger.warn(CLASS_NAME_PREFIX + "Check to see if this is a new file system, or if the scheduled FA failed for this file system.");
                        }
                        
                    }  
                }
                else
                {
                    m_Logger.error(CLASS_NAME_PREFIX + "No file systems found for dumping the inc-enc file.");
                }
            }
        catch (InterruptedException e) {
            Thread currThread = Thread.currentThread();
            currThread.interrupt();
            m_Logger.error(CLASS_NAME_PREFIX + currThread.getName() + " interrupted ");
        }
    }
 
    /**
     * Acquires the List of directories at the given root directory and level.
     *
     * @param rootDir The root directory to search from.
     * @param faLevel The level of the desired results.
     * @return A List of directories at the given root and level.
     */
    public List findDirectoriesAtLevel(String rootDir, int faLevel) {
        // Breadth-first walk that returns only the directories exactly faLevel levels below
        // rootDir; level 0 returns a list with rootDir alone.
        List retDirectories = null;
        // One list per level; each pass reads level n and fills level n+1, e.g. faLevel 2 lists
        // rootDir's children, then their children.
        List[] directories = new List[faLevel+1];
        for(int index=0; index<faLevel+1; index++) {
            directories[index] = new ArrayList();
        }
        directories[0].add(rootDir);
        for (int currLevel = 0; currLevel < faLevel; currLevel++) {
            List managedDirsAtThisLevel = directories[currLevel];
            Iterator dirIter = managedDirsAtThisLevel.iterator();
            while (dirIter.hasNext()) {
                String tmpCurrDir = (String)dirIter.next();
                File tmpCurrDirFile = new File(tmpCurrDir);
                // File.list returns null for an unreadable or missing directory, and such a
                // directory simply contributes nothing.
                String[] subDirList = tmpCurrDirFile.list();
                if (subDirList != null) {
                    for (int index = 0; index < subDirList.length; index++) {
                        File tmpSubDirFile = new File(tmpCurrDirFile.getAbsolutePath() + File.separator + subDirList[index]);
                        // Snapshot and checkpoint directories are skipped; the test covers the
                        // whole lowercased absolute path, so a root whose path contains one of
                        // these markers yields no subdirectories.
                        if (tmpSubDirFile.isDirectory() &&
                                tmpSubDirFile.getAbsolutePath().toLowerCase().indexOf("~snapshot") == -1 &&
                                tmpSubDirFile.getAbsolutePath().toLowerCase().indexOf("~snapsht") == -1 &&
                                tmpSubDirFile.getAbsolutePath().toLowerCase().indexOf(".ckpt") == -1 &&
                                tmpSubDirFile.getAbsolutePath().toLowerCase().indexOf(".snapshot") == -1) {
                            directories[currLevel+1].add(tmpSubDirFile.getAbsolutePath());
                        }    
                    }
                }
            }
        }
        Iterator dirIter = directories[faLevel].iterator();
        m_Logger.info(CLASS_NAME_PREFIX + "Directories found at FA level -> " + faLevel + ":");
        while (dirIter.hasNext()) {
            m_Logger.info(CLASS_NAME_PREFIX + (String)dirIter.next());
        }
        // Directories come back as absolute paths, except the level 0 entry, which is rootDir as
        // given.
        retDirectories = directories[faLevel];
        return retDirectories;
    } 
    
    /**
     * gets the inc-enc info for the given filesystem, loading the inc-enc info map
     * from the FA overhead file if the map is empty.
     * 
     * @param fileSystemInfo The file system whose inc-enc info will be retrieved.
     * @param onTheFly Determines which version of the inc-enc info (old/current) is looked up.
     * @return The incremental encoder information, either the current or old version that 
     *          corresponds to the given file system.
     * @pre the filesystem name should be distinct
     */
    public IncrementalEncoderInfo getIncEncInfo(FileSystemInfo fileSystemInfo,boolean onTheFly) {
        // Returns the stored encoder info for the file system, loading the map from the overhead
        // file when it is empty; returns null when no entry matches.
        m_Logger.info(CLASS_NAME_PREFIX + "In getIncEnc Info : m_IncEncInfoMap is : " + m_IncEncInfoMap);
        IncrementalEncoderInfo retIncEncInfo = null;
        // The map's monitor is held for the whole lookup, including the overhead file read, so a
        // concurrent publish in startFileSystemsFA waits until this finishes.
        synchronized(m_IncEncInfoMap)
        {
            m_Logger.info(CLASS_NAME_PREFIX + "In getIncEnc Info : Inside synch block ");
           
            // The overhead file is read only when the map is empty, so a map already partly filled
            // by the current cycle is not merged with it.
            if(m_IncEncInfoMap.isEmpty())
            {
                // Lock order here is map first, then persistor; performHouseKeeping locks only the
                // persistor.
                DataPersistor  tmpFAOverheadInfoDP = getOverheadFileObject();
                    try
                    {
                        // load the inc-enc info map from the overhead file
                        synchronized (tmpFAOverheadInfoDP)
                        {
                            // An empty or missing overhead file leaves the map empty, and the
                            // lookup below then returns null.
                            if(tmpFAOverheadInfoDP.getSize() > 0)
                            {
                                FAOverheadInfo tmpFAOverheadInfo = (FAOverheadInfo)tmpFAOverheadInfoDP.read();
                                // The entries read from the overhead file go into the map, which
                                // stays the object other methods synchronize on.
                                m_IncEncInfoMap.putAll(tmpFAOverheadInfo.getIncEncInfoMap());
                            }
                            else
                            {
                                m_Logger.warn(CLASS_NAME_PREFIX + "The FA overhead info file (" + tmpFAOverheadInfoDP.getIdentifier() + ") was empty or did not exist.");
                            }
                            // Wakes any thread waiting on the persistor object before its monitor
                            // is released.
                            tmpFAOverheadInfoDP.notifyAll();
                        }
                    }
                    catch(Exception ne)
                    {
                        m_Logger.info(CLASS_NAME_PREFIX + " getIncEncInfo () : Exception is : ",ne);
                        
                    }
                    finally
                    {
                        // The persistor is closed whether the read succeeded or threw; read
                        // failures are only logged at info level.
                        tmpFAOverheadInfoDP.close();
                    }
            }
            m_Logger.info(CLASS_NAME_PREFIX + "In getIncEnc Info : Inside synch block after first if ");
            if(!m_IncEncInfoMap.isEmpty())
            {
                // A fresh info object is used only to derive the lookup key.
                IncrementalEncoderInfo incEncInfo = new IncrementalEncoderInfo(); 
            
                // The key follows the same type rules as startFileSystemsFA, with the onTheFly
                // flag choosing the variant.
                if(fileSystemInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE && OSUtils.isOSUnix())
                    retIncEncInfo = (IncrementalEncoderInfo)m_IncEncInfoMap.get(incEncInfo.getFileSystemNameFromIncEncMap(fileSystemInfo.getShareIP() + fileSystemInfo.getRelativePath().toLowerCase(),onTheFly));
                else if(fileSystemInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE || fileSystemInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE)
                    retIncEncInfo = (IncrementalEncoderInfo)m_IncEncInfoMap.get(incEncInfo.getFileSystemNameFromIncEncMap(fileSystemInfo.getRelativePath().toLowerCase(),onTheFly));
                else
                    retIncEncInfo = (IncrementalEncoderInfo)m_IncEncInfoMap.get(incEncInfo.getFileSystemNameFromIncEncMap(fileSystemInfo.getFileSystemID().toLowerCase(),onTheFly));
            }
            else
            {
                m_Logger.warn(CLASS_NAME_PREFIX + "No inc-enc info found, must wait for a scheduled file analysis cycle.");
            }
            m_Logger.info(CLASS_NAME_PREFIX + "In getIncEnc Info : Inside synch block after second if ");
        }
        m_Logger.info(CLASS_NAME_PREFIX + "In getIncEnc Info : end of method");
        return retIncEncInfo;
    }
    /**
     * Takes care of any OS specific setup for a given file system.
     *
     * @param fileSysInfo The FileSystemInfo data object containing all of the
     *              information about the file system of interest.
     * @param onTheFlyFA If true, indicates that the on-the-fly type file analysis
     *        is being executed. 
     * @post This method should execute as a non-op by default.
     */
    protected void performOSSpecificSetup(FileSystemInfo fileSysInfo, boolean onTheFlyFA) {
        //default is a non-op
        if (m_Logger.isDebugEnabled()) {
            m_Logger.debug(CLASS_NAME_PREFIX + "fileSysInfo -> " + fileSysInfo + ", " +
                    "onTheFlyFA -> " + onTheFlyFA);
        }
    }
    
    /**
     * Takes care of any OS specific cleanup for a given file system.
     *
     * @param fileSysInfo The FileSystemInfo data object containing all of the
     *              information about the file system of interest.
     * @param onTheFlyFA If true, indicates that the on-the-fly type file analysis
     *        is being executed. 
     * @post This method should execute as a non-op by default.
     */
    protected void performOSSpecificCleanup(FileSystemInfo fileSysInfo, boolean onTheFlyFA) {
        //default is a non-op
        if (m_Logger.isDebugEnabled()) {
            m_Logger.debug(CLASS_NAME_PREFIX + "fileSysInfo -> " + fileSysInfo + ", " +
                    "onTheFlyFA -> " + onTheFlyFA);
        }
    }
    
    /**
     * Start the scheduled FA on the given file system.
     * 
     * @param fileSysInfo The FileSystemInfo data object containing all of the
     *              information about the file system of interest.
     */
    protected abstract void startScheduledFA(FileSystemInfo fileSysInfo);
    
    /**
     * Stop all FA activity, as when the File Analysis sub-module
     * is stopped.
     */
    protected abstract void stopFA();    
    
    /**
     * Build a list of directories for the given local paths.
     *
     * @param localPaths The (non-empty) list of local paths for which directories
     *        are to be acquired (via a breadth first search with a depth determined
     *        by the local path's level value).
     * @return A list of FileSystemInfo objects that correspond to the directories
     *         acquired by searching through all of the local paths.
     */
    protected List buildLocalPathsFileSystemInfoList(List localPaths) {
        // Each configured local path becomes one FileSystemInfo per directory found at its level.
        List retLocalPathsFileSystemInfoList = new ArrayList();
        Iterator lpIter = localPaths.iterator();
        while (lpIter.hasNext()) {  
            LocalPathConfig localPathConfig = (LocalPathConfig)lpIter.next();
            String name = localPathConfig.getName();
            String basePath = localPathConfig.getBasePath();
            // The configured level is capped at CONSTANTS_FA_MAX_FA_LEVEL before the walk.
            int faLevel = Math.min(localPathConfig.getLevel(), CONSTANTS_FA_MAX_FA_LEVEL);
            // findDirectoriesAtLevel returns a list in every case shown, so the null branch below
            // is not reached through it.
            List dirsAtLevel = findDirectoriesAtLevel(basePath, faLevel);
            if (dirsAtLevel != null) {
                if (!dirsAtLevel.isEmpty()) {
                    Iterator dirsIter = dirsAtLevel.iterator();
                    while (dirsIter.hasNext()) {
                        String localPathFileSystemID = (String)dirsIter.next();
                        m_Logger.info(CLASS_NAME_PREFIX + "Created local path file system ID -> " + localPathFileSystemID);
                        
                        String absPath = localPathFileSystemID;
                        String basePathTemp = basePath;
                        // A single trailing separator is dropped so the base path matches inside
                        // directory paths; e.g. "/data/" becomes "/data" before "/data/proj" is
                        // rewritten.
                        if((basePathTemp != null) && basePathTemp.endsWith(File.separator)) {
                            basePathTemp = basePathTemp.substring(0,basePathTemp.length()-1);
                        }
                        // relPath = absPath - replace basePath with LocalPathName as the new base path.
                        String relPath = StringUtils.replaceString(localPathFileSystemID, basePathTemp, localPathConfig.getName(), false);
                        m_Logger.info(CLASS_NAME_PREFIX + "basePath -> " + basePath);
                        m_Logger.info(CLASS_NAME_PREFIX + "absPath -> " + absPath);
                        m_Logger.info(CLASS_NAME_PREFIX + "relPath -> " + relPath);
                        // The directory path serves both as file system ID and as absolute path,
                        // with the configured base path kept unchanged.
                        retLocalPathsFileSystemInfoList.add(new FileSystemInfo(localPathFileSystemID, faLevel, localPathConfig.getFSType(), name, basePath, relPath, absPath));
                    }
                } else {
                    m_Logger.error(CLASS_NAME_PREFIX + "The list of directories for local path -> " + name + ", level -> " + faLevel + ", was empty.");
                }
            } else {
                m_Logger.error(CLASS_NAME_PREFIX + "The list of directories for local path -> " + name + ", level -> " + faLevel + ", was null.");
            }
        }
        return retLocalPathsFileSystemInfoList;
    }
     
    /**
     * Build a list of directories for the given remote shares.
     *
     * @param shares One or more shares for which directories are to be acquired (via a breadth 
     *               first search with a depth determined by the share's level value).
     * @return A list of FileSystemInfo objects that correspond to the directories
     *         acquired by searching through all of the remote shares.
     */
    protected abstract List buildRemoteSharesFileSystemInfoList(List shares);
    
    /**
     * loads the File Action rules from the configuration file
     *
     * @return A list of FileActionRestrictionInfo objects that correspond to the directories
     *         acquired by searching through all of the rules File Action restrictions
     */
     private List loadFileActionRestrictions()
     {
         // Reads each file action restriction entry into an info object; returns null, not an
         // empty list, when no entries are configured.
         m_Logger.info(" Loading File Restrictions ---> " );
         
         String[] fsIDs = Module.getMultiOption(FILEACTION_FSID);
         String dirPattern = null;
         String fsId = null;
         String type = null;
         String shareIp = null;
         String fsType = null;
         List lstRetVal = new ArrayList();
         
         if (fsIDs == null)
         {
             return ( null );
         }
         int nLen = fsIDs.length;
         // Each entry name plus ".dirPattern", ".fsId", ".type", ".shareIp" and ".fsType" gives
         // its option keys; missing values are passed on as they are.
         for (int i = 0; i < nLen; i++) {
             dirPattern = Module.getOption(fsIDs[i] + FILEACTION_FSID_DIRPATTERN);
             fsId = Module.getOption(fsIDs[i] + FILEACTION_FSID_NAME);
             type = Module.getOption(fsIDs[i] + FILEACTION_FSID_TYPE);
             shareIp = Module.getOption(fsIDs[i] + FILEACTION_FSID_SHAREIP);
             fsType = Module.getOption(fsIDs[i] + FILEACTION_FSID_FSTYPE);
             m_Logger.info(" \t\tDir Pattern  = " + dirPattern);
             m_Logger.info(" \t\tFileSystem ID   = " + fsId);
             m_Logger.info(" \t\tShare Ip  = " + shareIp);
             m_Logger.info(" \t\tFS Type  = " + fsType);
             FileActionRestrictionInfo farInfo = new FileActionRestrictionInfo(fsId, dirPattern,shareIp,fsType,type);
             lstRetVal.add(farInfo);
         }
         return ( lstRetVal );
     }    
   
     /**
      * checks if OnTheFly is enabled
      * @return m_IsOtfEnabled if the condition is true then returns true otherwise false
      */
     public final boolean isOTFEnabled()
     {
         return m_IsOtfEnabled;
     }
     
     /**
      * Adds a LocalPathConfig for each "local_path" entry that has name, base_path, level and
      * fs_type; incomplete entries are logged and skipped.
      */
     private void buildLocalPathsList(List localPathsList) {
        String[] pathsListEntries = Module.getMultiOption("local_path");
        for (int index = 0; ((pathsListEntries != null) && (index < pathsListEntries.length)); index++) {
            String name = Module.getOption(pathsListEntries[index] + ".name");
            String basePath = Module.getOption(pathsListEntries[index] + ".base_path");
            String level = Module.getOption(pathsListEntries[index] + ".level");
            String fsType = Module.getOption(pathsListEntries[index] + ".fs_type");
            m_Logger.info(CLASS_NAME_PREFIX + "Found local path with the following info:");
            m_Logger.info(CLASS_NAME_PREFIX + "name -> " + name);
            m_Logger.info(CLASS_NAME_PREFIX + "basePath -> " + basePath);
            m_Logger.info(CLASS_NAME_PREFIX + "level -> " + level);
            m_Logger.info(CLASS_NAME_PREFIX + "fsType -> " + fsType);
            if ((name != null) && (basePath != null) && (level != null) && (fsType != null)) {
                // Level and fs_type must be integers; otherwise NumberFormatException leaves the
                // constructor.
                localPathsList.add(new LocalPathConfig(name, basePath, Integer.parseInt(level), Integer.parseInt(fsType)));
            } else {
                m_Logger.error(CLASS_NAME_PREFIX + "At least one piece of local path information was missing(null):");
                m_Logger.error(CLASS_NAME_PREFIX + "name -> " + name + ", basePath -> " + basePath + ", level -> " + level + ", fsType -> " + fsType);
            }
        }
    }
    
    /**
     * Adds a RemoteShareConfig for each "remote_share" entry that has IP, share name, share path
     * and level; deviceid and accessType come straight from the options.
     */
    private void buildRemoteSharesList(List sharesList) {
        String[] sharesListEntries = Module.getMultiOption("remote_share");
        for (int index = 0; ((sharesListEntries != null) && (index < sharesListEntries.length)); index++) {
            String shareIP = Module.getOption(sharesListEntries[index] + ".share_ip");
            String deviceId = "-1";
            String accessType = "NA";
            // These reads replace the initial "-1" and "NA" with whatever the options return.
            deviceId = Module.getOption(sharesListEntries[index] + ".deviceid");
            accessType = Module.getOption(sharesListEntries[index] + ".accessType");
            String baseShareName = Module.getOption(sharesListEntries[index] + ".share_name");
            String baseSharePath = Module.getOption(sharesListEntries[index] + ".share_path");
            String shareLevel = Module.getOption(sharesListEntries[index] + ".share_level");
            m_Logger.info(CLASS_NAME_PREFIX + "Found share with the following info:");
            m_Logger.info(CLASS_NAME_PREFIX + "shareIP -> " + shareIP);
            m_Logger.info(CLASS_NAME_PREFIX + "shareName -> " + baseShareName);
            m_Logger.info(CLASS_NAME_PREFIX + "sharePath -> " + baseSharePath);
            m_Logger.info(CLASS_NAME_PREFIX + "shareLevel -> " + shareLevel);
            m_Logger.info(CLASS_NAME_PREFIX + "deviceId -> " + deviceId);
            m_Logger.info(CLASS_NAME_PREFIX + "accessType -> " + accessType);
            
            if ((shareIP != null) && (baseShareName != null) && (baseSharePath != null) && (shareLevel != null)) {
                // One trailing separator is removed, so "/exports/" and "/exports" give the same
                // share path.
                if(baseSharePath.endsWith(File.separator)) {
                    baseSharePath = baseSharePath.substring(0, baseSharePath.length()-1);    
                }
                // Every remote share gets the remote share type regardless of its options.
                sharesList.add(new RemoteShareConfig(baseShareName, baseSharePath, Integer.parseInt(shareLevel), CONSTANTS_FA_REMOTE_SHARE_TYPE, shareIP, deviceId, accessType));
            } else {
                m_Logger.error(CLASS_NAME_PREFIX + "At least one piece of share information was missing(null):");
                m_Logger.error(CLASS_NAME_PREFIX + "shareIP -> " + shareIP + ", shareName -> " + baseShareName + ", sharePath -> " + baseSharePath + ", shareLevel -> " + shareLevel);
            }
        }
    }
    
    /*
     * deletes all the inc-enc files
     */
    public void deleteOldIncEncFiles()
    {
        // Lists the data directory through this object's accept, so only names matching the .dat
        // pattern are deleted.
        File dir = Module.getPersistorProvider().getDataDirectory();
        File[] files = dir.listFiles(this);
        m_Logger.warn(CLASS_NAME_PREFIX + "deleting " + files.length + " .dat files from dir-->" + dir.getAbsolutePath());
        for (int x = 0; x < files.length; x++) {
            try
            {
                m_Logger.warn("   " + CLASS_NAME_PREFIX + "deleting file-->" + files[x].getName());
                // forceDelete also removes a matching directory with its contents; failures are
                // logged and the rest are still tried.
                FileUtils.forceDelete(files[x]);
            } catch(Exception e)	{
                m_Logger.warn(CLASS_NAME_PREFIX + "caught Exception (" + e.getMessage() + ") trying to delete file-->" + files[x].getName());
            }
        }
    }
    
    
    /**
     * Merges a manager's rule map into m_RuleToBeansMap: a new key is copied, an existing key has
     * the new value appended after a comma, e.g. "r1"->"a" plus "r1"->"b" gives "r1"->"a,b"; null
     * keys are skipped.
     */
    private void addToRulesToBeanMap(Map ruleToBean)
    {
        if(ruleToBean!=null){
            Set set = ruleToBean.entrySet(); 
            Iterator it = set.iterator();
            Map.Entry entry = null;
            String value=null;
            while(it.hasNext()) {
                
                entry = (Map.Entry)it.next(); 
                String condIdent = (String)entry.getKey();
                if(condIdent!=null){
                    if(m_RuleToBeansMap.containsKey(condIdent)){
                        value = (String)(m_RuleToBeansMap.get(condIdent));
                        // Both the stored and incoming values must be strings for the merge to
                        // work.
                        value = value+","+(String)(entry.getValue());
                        m_RuleToBeansMap.put(condIdent,value);
                    }else{
                        m_RuleToBeansMap.put(condIdent,entry.getValue());
                    }
                }
                
            } 
            
        }
        
    }
    
    /**
     * Removes the inc-enc entries (and their files) of file systems that are no
     * longer in the file system list, and writes the remaining entries back.
     */
    public void performHouseKeeping() throws IOException,Exception{
        // Reads the overhead map, drops entries for file systems not in m_ListOfFileSystems along
        // with their files, and writes the remaining entries back.
        DataPersistor tmpFAOverheadInfoDP = getOverheadFileObject();
        // Starts empty, so a missing or empty overhead file results in an empty map being written
        // back.
        Map IncEncInfoMap = new HashMap();
        
        try
        {
            // A read failure leaves this method with the exception after the persistor is closed,
            // before anything is deleted or written.
            synchronized (tmpFAOverheadInfoDP)
            {
                if(tmpFAOverheadInfoDP.getSize() > 0)
                {
                    FAOverheadInfo tmpFAOverheadInfo = (FAOverheadInfo)tmpFAOverheadInfoDP.read();
                    IncEncInfoMap = tmpFAOverheadInfo.getIncEncInfoMap();
                }
                else
                {
                    m_Logger.warn(CLASS_NAME_PREFIX + "The FA overhead info file (" + tmpFAOverheadInfoDP.getIdentifier() + ") was empty or did not exist.");
                }
                tmpFAOverheadInfoDP.notifyAll();
            }
        }
        finally
        {
            tmpFAOverheadInfoDP.close();
        }
        
        List filesToDelete = new ArrayList();
        
        // Removal goes through the iterator, the only way to remove entries from the map while
        // walking it here.
        Iterator iter = IncEncInfoMap.keySet().iterator();
        while(iter.hasNext())
        {
            boolean flag = false;
            String key = (String)iter.next();
            IncrementalEncoderInfo IEInfo = (IncrementalEncoderInfo)IncEncInfoMap.get(key);
            Iterator fsIter = m_ListOfFileSystems.iterator();
                while(fsIter.hasNext())
                {
                    FileSystemInfo currentFs = (FileSystemInfo)fsIter.next();
                    String fsName = "";
                    // Names are derived as in startOnTheFly, so local share and local path names
                    // keep their case.
                    if(currentFs.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE && OSUtils.isOSUnix())
                        fsName = currentFs.getShareIP() + currentFs.getRelativePath().toLowerCase();
                    else if(currentFs.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE ||
                            currentFs.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE)
                        fsName = currentFs.getRelativePath();
                    else
                        fsName = currentFs.getFileSystemID().toLowerCase();
                    // A key counts as present when it equals the name, or the name plus ":old" or
                    // ":current", ignoring case; e.g. "/export:OLD" is kept for "/export",
                    // "/gone:current" is dropped when "/gone" is absent.
                    if(key.equalsIgnoreCase(fsName) || key.equalsIgnoreCase(fsName+":old") || key.equalsIgnoreCase(fsName+":current")){
                        flag = true;
                    }
                }
                // Each dropped entry contributes its encoder file and its user index cache file
                // for deletion.
                if(!flag)
                {    
                    filesToDelete.add(IEInfo.getIncEncFileName());
                    filesToDelete.add(IEInfo.getUserIndexInfoCacheFileName());
                    iter.remove();
                }
               
        }
        File dir = Module.getPersistorProvider().getDataDirectory();
        m_Logger.info(CLASS_NAME_PREFIX + "Files to be deleted is : " + filesToDelete);
        for(Iterator fileIter = filesToDelete.iterator(); fileIter.hasNext();)
        {
            // File names are taken relative to the persistor provider's data directory.
            File file = new File(dir.getPath()+File.separator+(String)fileIter.next());
            try
        {
                // Missing files and deletion failures are only logged; the overhead file is still
                // rewritten afterwards.
                if(file.exists()){
                    FileUtils.forceDelete(file);
                    m_Logger.warn(CLASS_NAME_PREFIX + "deleting " + file.getName() + " from dir-->" + dir.getAbsolutePath());
                }else
                    m_Logger.warn(CLASS_NAME_PREFIX + file.getName() + " does not exists" );
            }
            catch(Exception e){
                m_Logger.warn(CLASS_NAME_PREFIX + "caught Exception (" + e.getMessage() + ") trying to delete file-->" + file.getName());
            }
        }
       
        m_Logger.info(CLASS_NAME_PREFIX + " Before writing to over head files : " + IncEncInfoMap);
        // A new persistor is fetched for the write, since the first one was closed after reading.
        DataPersistor tempFAOverheadInfoDP = getOverheadFileObject();
        synchronized (tempFAOverheadInfoDP)
        {
            try
            {
                // The rewritten overhead file holds only the surviving entries, which later
                // getIncEncInfo loads read.
                tempFAOverheadInfoDP.write(new FAOverheadInfo(IncEncInfoMap));
            }
            finally
            {
                tempFAOverheadInfoDP.close();
            }
        }
    }
    
    /*
     * Returns the FAOverheadInfo DataPersistor.
     */
    public static DataPersistor getOverheadFileObject()
    {
        // Every caller gets the persistor for the "fa_overhead_info" identifier; the methods here
        // synchronize on the object returned and close it when done.
        return Module.getPersistorProvider().getDataPersistor("fa_overhead_info");
    }
    /**
     * Appends a stat record whose only field set is the "Terminated" status; removeOldData false
     * keeps the records already stored.
     */
    public void writeTerminatedFAStats(){
        m_Logger.info("Before writing the terminated stats");
        FaStatBean faStatBean = new FaStatBean();
        FaStat faStat  = new FaStat();
        faStat.setStatus("Terminated");
        faStatBean.addFaStat(faStat);
        faStatBean.setRemoveOldData(false);
        faStatBean.persist();
    }

    public FileAnalysisConfigInfo getFAConfigInfo(){
        return m_FaConfigInfo;
    }
    public Map getRuleToBeansMap()
    {
        return m_RuleToBeansMap;
    }
    public boolean getFaStopped(){
        return m_FaStopped;
    }
    /**
     * Returns the live shared map, not a copy, so callers that iterate it should hold its monitor.
     */
    public Map getIncEncInfoMap()
    {
        return m_IncEncInfoMap;
    }
    
    /**
     * Replaces the map object; threads that locked or waited on the old map do not see entries put
     * into the new one.
     */
    public void setIncEncInfoMap(Map incEncInfoMap){
        m_IncEncInfoMap = incEncInfoMap;
    }
    public Vector getListOfFileSystems(){
        return m_ListOfFileSystems;
    }
    
    /**
     * The caller's vector is kept and used directly by the scan, dump and housekeeping methods.
     */
    public void setListOfFileSystems(Vector listOfFileSystems){
        m_ListOfFileSystems = listOfFileSystems;
    }
    
    /**
     * Read without synchronization, unlike the setter; startFileSystemsFA checks it before each
     * file system.
     */
    public boolean getIsAnyThreadInterrupted()
    {
        return m_IsAnyInterrupted;
    }

    /**
     * Lets another worker signal that the cycle should stop; startFileSystemsFA clears it when a
     * new cycle begins.
     */
    public synchronized void setAnotherThreadInterrupted(boolean threadInterrupted)
    {
        m_IsAnyInterrupted = threadInterrupted;
        m_Logger.info("In  setThreadInterrupted method : " + threadInterrupted);
    }
    
}
