/*
 * Gathers the shared constants for file analysis: key strings for configuration and cache maps,
 * page-file and output file names, command-line option strings, agent and device labels, and
 * numeric minimum, maximum and default bounds. Because the interface extends five other constant
 * interfaces, any class implementing it sees all their names unqualified, and a name declared here
 * hides a same-named constant inherited from them. Every value is a compile-time constant, so code
 * compiled against it inlines the literal and must be recompiled when a value changes.
 */
package data.sys.fa;

import com.tektools.constants.fa.FaConstants;
import com.tektools.datamodel.datakey.DkConstants;

public interface FaModuleConstants
    extends FaDataConstants,
            FaDataSourceConstants,
            FaDbConstants,
            FaXmlConstants,
            FaConstants,
            DkConstants {
    
    //Tekcfg Key, value pairs
    public static final String TEKCFG_KEY_OS_SETTINGS_LINUX_FIND_PATH = "findPath";
    /**
     * Default counterpart to the findPath key just above, given as an absolute path so it does not
     * depend on the process's search PATH.
     */
    public static final String TEKCFG_DEFAULT_VALUE_LINUX_FIND_PATH = "/usr/bin/find";

    // Storage Type
    public static final String CONSTANTS_STRG_TYPE_UNKNOWN = "Unknown";
    /**
     * These labels use different letter-case styles (FS versus Qtree), so any exact String.equals
     * comparison must match them character for character.
     */
    public static final String CONSTANTS_STRG_TYPE_FS = "FS";
    public static final String CONSTANTS_STRG_TYPE_QTREE = "Qtree";
    
    //
    // Keys into LocalMap
    //
    public static final String CONSTANTS_FA_USER_INFO_CACHE_MAX_NUM_ENTRIES = "userInfoCache_maxNumEntries";
    /**
     * Cache-limit keys all end in _maxNumEntries; the long cache-size constants below hold 100 as
     * the minimum, Long.MAX_VALUE as the maximum, and defaults of 20000 and 75000.
     */
    public static final String CONSTANTS_FA_FILE_TYPE_INFO_CACHE_MAX_NUM_ENTRIES = "fileTypeInfoCache_maxNumEntries";
    public static final String CONSTANTS_FA_FILE_TYPE_EXT_CACHE_MAX_NUM_ENTRIES = "fileTypeExtCache_maxNumEntries";
    public static final String CONSTANTS_FA_USER_FILE_TYPE_INFO_CACHE_MAX_NUM_ENTRIES = "userFileTypeInfoCache_maxNumEntries";
    public static final String CONSTANTS_FA_DIR_STATS_INFO_CACHE_MAX_NUM_ENTRIES = "dirStatsInfoCache_maxNumEntries";
    public static final String CONSTANTS_FA_DIRS_INFO_CACHE_MAX_NUM_ENTRIES = "dirsInfoCache_maxNumEntries";
    public static final String CONSTANTS_FA_INODE_NUM_CACHE_MAX_NUM_ENTRIES = "inodeNumCache_maxNumEntries";
    /**
     * Flush-rate keys; the int flush-rate constants below span 0 to Integer.MAX_VALUE, with 1000
     * as the default.
     */
    public static final String CONSTANTS_FA_XML_FLUSH_RATE = "xmlFlushRate";
    public static final String CONSTANTS_FA_DP_FLUSH_RATE = "dpFlushRate";

    //
    // Keys into ConfigContext
    //
    public static final String CONSTANTS_FA_START_HOUR = "faStartHour";
    public static final String CONSTANTS_FA_START_MIN = "faStartMin";
    public static final String CONSTANTS_FA_FREQUENCY = "faFrequency";
    public static final String CONSTANTS_FA_FILE_AGE_CATS = "fileAgeCats";
    public static final String CONSTANTS_FA_EXCLUDE_VOL = "excludeVol";
    public static final String CONSTANTS_FA_OTF_ENABLED = "otfEnabled";
    public static final String CONSTANTS_FA_GET_REMOTE_SHARES_OWNERSHIP = "getRemoteSharesOwnership";
    public static final String CONSTANTS_FA_DIR_ANALYSIS_ENABLED = "dirAnalysisEnabled";
    public static final String CONSTANTS_FA_USEBUPPRIVILEGE = "usebupprivilege";
    public static final String CONSTANTS_FA_SHOWSIZEONDISK = "showSizeOnDisk";
    public static final String CONSTANTS_FA_RETRY_WORKER_ENABLED = "isRetryWorkerEnabled";
    public static final String CONSTANTS_FA_RETRY_COUNT = "retryCount";
    public static final String CONSTANTS_FA_INC_ENC_FILE = "inc_enc_file";

    public static final String CONSTANTS_FA_USER_INDEX_INFO_CACHE_FILE = "user_index_info_cache_file";
    public static final String CONSTANTS_FA_NO_EXTENSION = "---";

    public static final String CONSTANTS_FA_INC_ENC_USER_INDEX_PAGE_FILE = "inc_enc_user_index_pf";
    public static final String CONSTANTS_FA_INC_ENC_USER_NAME_PAGE_FILE = "inc_enc_user_name_pf";
    public static final String CONSTANTS_FA_USER_INFO_PAGE_FILE = "user_info_pf";
    public static final String CONSTANTS_FA_FILE_TYPE_INFO_PAGE_FILE = "file_type_info_pf";
    public static final String CONSTANTS_FA_FILE_TYPE_EXT_PAGE_FILE = "file_type_ext_pf";
    public static final String CONSTANTS_FA_DIR_STATS_PAGE_FILE = "dir_stats_pf";
    public static final String CONSTANTS_FA_PARENT_DIR_PAGE_FILE = "parent_dir_pf";
    public static final String CONSTANTS_FA_DIR_TO_INDEX_PAGE_FILE = "dir_to_index_pf";
    public static final String CONSTANTS_FA_INDEX_TO_DIR_PAGE_FILE = "index_to_dir_pf";
    public static final String CONSTANTS_FA_INODE_NUM_PAGE_FILE = "inode_num_pf";
    public static final String CONSTANTS_FA_FILESYS_LS_FILE = "filesys_ls.gz";

    /**
     * The age categories use a comma separator and the excluded volumes use a pipe. The pipe is a
     * regular-expression metacharacter, so String.split needs Pattern.quote or an escaped \\| to
     * split on the literal character.
     */
    public static final String CONSTANTS_FA_FILE_AGE_CATS_DELIMITER = ",";
    public static final String CONSTANTS_FA_EXCLUDE_VOL_DELIMITER = "|";

    /**
     * The prefix ends in an equals sign, so the directory text goes directly after it with no
     * space; the other three strings are standalone flags.
     */
    public static final String CONSTANTS_FA_WIN_TTLFI_CMD_PREFIX = "-dir=";
    public static final String CONSTANTS_FA_WIN_TTLFI_CMD_NO_ANALYZE_OWNER_OPTION = "-noanalyzeowner";
    public static final String CONSTANTS_FA_WIN_TTLFI_CMD_USER_BACKUP_OPERATOR_PRIVILAGE = "-usebackupoperatorprivilege";
    public static final String CONSTANTS_FA_WIN_TTLFI_CMD_SHOW_SIZE_ON_DISK = "-showsizeondisk";

    public static final String CONSTANTS_FA_DAILY_FREQUENCY = "Daily";
    /**
     * Alias rather than a second copy of the literal, so the default follows any change to
     * CONSTANTS_FA_DAILY_FREQUENCY.
     */
    public static final String CONSTANTS_FA_DEFAULT_FREQUENCY = CONSTANTS_FA_DAILY_FREQUENCY;
    public static final String CONSTANTS_FA_FILE_SYSTEM_ID_LIST_METHOD = "mod.sys.strg.Storage.getFileSystemIDs";

    public static final String CONSTANTS_FA_OVERHEAD_INFO_FILE = "fa_overhead_info";

    public static final String CONSTANTS_FA_STFILEAGECATEGORIES = "stFileAgeCategories";
    public static final String CONSTANTS_FA_UNGROUPEDFTDETAILS = "ungroupedFTDetails";
    
    public static final String CONSTANTS_FA_GENERIC_NAS_AGENT = "NAS Device";
    public static final String CONSTANTS_FA_NETAPP_AGENT = "NetApp";
    public static final String CONSTANTS_FA_IBM_N_SERIES_AGENT = "IBM System Storage N Series";
    
    public static final String CONSTANTS_FA_NETAPP_VFILER = "VFiler";

    public static final String CONSTANTS_FA_EMC_DATAMOVER_AGENT = "EMC Data Mover";
    public static final String CONSTANTS_FA_EMC_VIRTUAL_DATAMOVER_AGENT = "EMC Virtual Data Mover";
    
    public static final String CONSTANTS_FA_ONSTOR_AGENT = "ONStor";
    public static final String CONSTANTS_FA_ONSTOR_VSVR_AGENT = "ONStor VSVR";
    
    public static final String CONSTANTS_FA_TT_NO_NESTED_SHARES = "ttNoNestedShares";
    public static final String CONSTANTS_FA_REMOTE_DEVICES_MAP = "remoteDevicesMap";
    public static final String CONSTANTS_FA_SHARES_MAP = "sharesMap";
    public static final String CONSTANTS_FA_LOCAL_SHARES_MAP =  "localSharesMap";
    public static final String CONSTANTS_TIME_STRING = "time:";
    
    public static final String CONSTANTS_FA_EMC_ISILON_AGENT = "EMC Isilon";
    
    /**
     * Both level limits are 4, but they are separate constants, so the share limit can change
     * without affecting the general one.
     */
    public static final int CONSTANTS_FA_MAX_FA_LEVEL = 4;

    public static final int CONSTANTS_FA_MAX_SHARES_FA_LEVEL = 4;

    public static final int CONSTANTS_FA_FILE_TYPE_NAME_LENGTH = 50;

    public static final boolean CONSTANTS_FA_DEFAULT_GET_REMOTE_SHARES_OWNERSHIP = true;
    
    public static final boolean CONSTANTS_FA_DEFAULT_SHOW_SIZE_ON_DISK = false;
    //
    // 3 hours
    //
    public static final long CONSTANTS_FA_MAX_XML_AGE = 3 * 60 * 60 * 1000L;

    /**
     * Cache sizes are long values. With Long.MAX_VALUE as the maximum there is no practical upper
     * cap, so only the minimum of 100 restricts small settings.
     */
    public static final long CONSTANTS_FA_MIN_CACHE_SIZE = 100L;

    public static final long CONSTANTS_FA_MAX_CACHE_SIZE = Long.MAX_VALUE;
    /**
     * The directory-cache default of 75000 is 3.75 times the general default of 20000.
     */
    public static final long CONSTANTS_FA_DEFAULT_CACHE_SIZE = 20000L;
    public static final long CONSTANTS_FA_DEFAULT_DIR_CACHE_SIZE = 75000L;
    
    /**
     * The range covers every non-negative int, from 0 up to 2147483647.
     */
    public static final int CONSTANTS_FA_MIN_XML_FLUSH_RATE = 0;
    public static final int CONSTANTS_FA_MAX_XML_FLUSH_RATE = Integer.MAX_VALUE;
    public static final int CONSTANTS_FA_DEFAULT_XML_FLUSH_RATE = 1000;
    
    /**
     * The DP bounds alias the XML ones, so changing any XML flush-rate bound changes the matching
     * DP bound too.
     */
    public static final int CONSTANTS_FA_MIN_DP_FLUSH_RATE = CONSTANTS_FA_MIN_XML_FLUSH_RATE;
    public static final int CONSTANTS_FA_MAX_DP_FLUSH_RATE = CONSTANTS_FA_MAX_XML_FLUSH_RATE;
    public static final int CONSTANTS_FA_DEFAULT_DP_FLUSH_RATE = CONSTANTS_FA_DEFAULT_XML_FLUSH_RATE;

    /**
     * The bounds are 24-hour clock values, 0 to 23 for hours and 0 to 59 for minutes; both
     * defaults are 0, which gives 00:00.
     */
    public static final int CONSTANTS_FA_MIN_START_HOUR = 0;
    public static final int CONSTANTS_FA_MAX_START_HOUR = 23;
    public static final int CONSTANTS_FA_DEFAULT_START_HOUR = 0;
    public static final int CONSTANTS_FA_MIN_START_MIN = 0;
    public static final int CONSTANTS_FA_MAX_START_MIN = 59;
    public static final int CONSTANTS_FA_DEFAULT_START_MIN = 0;

    //
    // Keys into BeanParseMap
    //
    public static final String BEAN_FA_FILE_RULES_RESULTS = "faResultBean";
    public static final String BEAN_FA_DIR_STATS_RULES_RESULTS = "faDirStatsResultBean";
    
    //
    // Misc. Values
    //
    public static final int CONSTANTS_FA_LOCAL_FS_TYPE = 0;
    /**
     * The four target kinds are distinct ints 0 to 3, so a new kind needs an unused value.
     */
    public static final int CONSTANTS_FA_LOCAL_SHARE_TYPE = 1;
    public static final int CONSTANTS_FA_LOCAL_PATH_TYPE = 2;
    public static final int CONSTANTS_FA_REMOTE_SHARE_TYPE = 3;	
    
    /**
     * Colon-prefixed suffixes and dot-prefixed extensions are different strings, so :current and
     * .current never compare equal.
     */
    public static final String CURRENT_FILE_SUFFIX = ":current";
    public static final String OLD_FILE_SUFFIX = ":old";
    public static final String DAT_FILE_EXTENSION = ".dat";
    public static final String CURRENT_FILE_EXTENSION = ".current";
    
    /**
     * 10000 is a multiple of 5000, so any count divisible by the first value is also divisible by
     * the second. For example, 10000 divides evenly by both, while 5000 divides evenly only by the
     * second.
     */
    public static final int RUNNING_FILE_COUNT_MOD_VAL = 10000;
    public static final int INTERRUPT_REQUEST_CHK_FILE_COUNT_MOD_VAL = 5000;

    /**
     * Retries range from 0 to 23, and the default of 0 means no retries unless one is configured.
     */
    public static final int CONSTANTS_FA_MIN_RETRIES = 0;
    public static final int CONSTANTS_FA_MAX_RETRIES = 23;
    public static final int CONSTANTS_FA_DEFAULT_RETRIES = 0;

}
