/*
 * Collects the string names of XML result types, elements and attributes for file analysis data as
 * shared constants, grouped by comments into results, agent attributes, record attributes, stats
 * attributes and element names. Types in this package reach them by referencing the interface or
 * implementing it. Nothing here holds state or runs code.
 */
package data.sys.fa;

 /**
  * Declared without public, so only types in data.sys.fa can see it. Every field is implicitly
  * public static final, and each is a string literal, which makes it a compile-time constant that
  * javac copies into the classes using it. Changing a value therefore needs those classes
  * recompiled as well.
  */
 interface FaXmlConstants {

    //XML results
    public String XML_FA_USER_FILE_TYPE_RESULTS =  "userfiletype";
    /**
     * XML names are case-sensitive, so each value matches only its exact spelling here, and the
     * groups mix lowercase, snake_case and camelCase forms.
     */
    public String XML_FA_FILE_AGE_CAT_RESULTS =  "fileagecat";
    public String XML_FA_FILE_RULES_RESULTS =  "filerules";
    public String XML_FA_DIR_STATS_RULES_RESULTS =  "dirstatsrules";
    public String XML_FA_STATS = "fastats";

    //FA Agent XML attributes
    public String ATTRIBUTE_FA_FS_TYPE = "fs_type";
    public String ATTRIBUTE_FA_FS_ACCESS_TYPE = "access_type";
    public String ATTRIBUTE_FA_ROOT_DIR_NAME = "root_dir_name";
    public String ATTRIBUTE_FA_IP_ADDRESS = "ip_address";
    public String ATTRIBUTE_FA_REMOTE_DEVICE_ID = "remote_device_id";
    public String ATTRIBUTE_FA_SHARE_PATH = "share_path";
    public String ATTRIBUTE_FA_BASE_SHARE_NAME = "base_share_name";
    public String ATTRIBUTE_FA_SHARE_LEVEL = "share_level";
    public String ATTRIBUTE_FA_NAME = "name";
    public String ATTRIBUTE_FA_COUNT = "count";
    public String ATTRIBUTE_FA_BYTES = "bytes";
    public String ATTRIBUTE_FA_USERS = "users";
    public String ATTRIBUTE_FA_EXT = "ext";
    public String ATTRIBUTE_FA_RULE_ID = "rule_id";
    public String ATTRIBUTE_FA_DIRECTORY = "directory";

    //FA Agent XML File ruls attributes
    public String ATTRIBUTE_FA_MD5_HASH = "fileIdent";
    public String ATTRIBUTE_FA_SIZE = "size";

    //FA Agent XML Dir Stats attributes
    public String ATTRIBUTE_FA_LEVEL = "level";
    public String ATTRIBUTE_FA_PATH = "path";
    /**
     * Each nested* name here has a curDir* counterpart below with the same suffix, except
     * nestedDirCount, which has none.
     */
    public String ATTRIBUTE_FA_NESTEDDIRCOUNT  = "nestedDirCount";
    public String ATTRIBUTE_FA_NESTEDFILECOUNT = "nestedFileCount";
    public String ATTRIBUTE_FA_NESTEDTOTALFILESIZEINBYTES = "nestedTotalFileSizeInBytes";
    public String ATTRIBUTE_FA_NESTEDFILESPERCENTOFPARENTSIZE = "nestedFilesPercentOfParentSize";
    public String ATTRIBUTE_FA_NESTEDMOSTRECENTLYACCESSED = "nestedMostRecentlyAccessed";
    public String ATTRIBUTE_FA_NESTEDMOSTRECENTLYMODIFIED = "nestedMostRecentlyModified";

    public String ATTRIBUTE_FA_CURDIRFILECOUNT = "curDirFileCount";
    public String ATTRIBUTE_FA_CURDIRTOTALFILESIZEINBYTES = "curDirTotalFileSizeInBytes";
    public String ATTRIBUTE_FA_CURDIRFILESPERCENTOFPARENTSIZE = "curDirFilesPercentOfParentSize";
    public String ATTRIBUTE_FA_CURDIRMOSTRECENTLYACCESSED = "curDirMostRecentlyAccessed";
    public String ATTRIBUTE_FA_CURDIRMOSTRECENTLYMODIFIED = "curDirMostRecentlyModified";

    //FA Agent XML Stats attributes
    public String ATTRIBUTE_FA_TOT_OPS = "tot_ops";
    public String ATTRIBUTE_FA_ADD_OPS = "add_ops";
    public String ATTRIBUTE_FA_GET_OPS = "get_ops";
    public String ATTRIBUTE_FA_HITS = "hits";
    public String ATTRIBUTE_FA_HITS_PERCENT = "hit_percent";
    public String ATTRIBUTE_FA_MISSES = "misses";
    public String ATTRIBUTE_FA_MISSES_PERCENT = "miss_percent";
    public String ATTRIBUTE_FA_FREE_CACHE_ENTRIES = "free_cache_entries";
    public String ATTRIBUTE_FA_OCCUPIED_CACHE_ENTRIES = "occupied_cache_entries";
    public String ATTRIBUTE_FA_PAGE_FILE_ENTRIES = "page_file_entries";
    public String ATTRIBUTE_FA_AVG_ADD_TIME_MS = "avg_add_time_ms";
    public String ATTRIBUTE_FA_AVG_GET_TIME_MS = "avg_get_time_ms";
    public String ATTRIBUTE_FA_TIME_MS = "fa_time_ms";
    public String ATTRIBUTE_FA_ANALYZE_FILE_TIME_MS = "analyze_file_time_ms";
    public String ATTRIBUTE_FA_ANALYZE_FILE_PERCENT = "analyze_file_percent";
    public String ATTRIBUTE_FA_INC_ENC_TIME_MS = "inc_enc_time_ms";
    public String ATTRIBUTE_FA_INC_ENC_PERCENT = "inc_enc_percent";

    //FA Agent XML File records attributes
    public String ATTRIBUTE_FA_CREATED = "created";
    public String ATTRIBUTE_FA_ACCESSED = "accessed";
    public String ATTRIBUTE_FA_MODIFIED =  "modified";
    public String ATTRIBUTE_FA_CATS = "cats";
    public String ATTRIBUTE_FA_FILE_COUNT_TOTALS = "file_count_totals";
    public String ATTRIBUTE_FA_FILE_BYTE_TOTALS =  "file_byte_totals";
    public String ATTRIBUTE_FA_OWNER = "owner";
    public String ATTRIBUTE_FA_RELLINK = "rellink";
    public String ATTRIBUTE_FA_ABSLINK = "abslink";

    public String ATTRIBUTE_FA_DOMAIN = "domain";

    /**
     * Holds the same value, fileIdent, as ATTRIBUTE_FA_MD5_HASH above, so both constants name one
     * attribute and either one matches it.
     */
    public String ATTRIBUTE_FA_FILEIDENT = "fileIdent";
    public String ATTRIBUTE_FA_ACTION = "action";

    //XML elements
    public String ELEMENT_FA_FILEANALYSIS =  "FileAnalysis";
    public String ELEMENT_FA_FILE =  "file";
    public String ELEMENT_FA_FILE_AGE_CAT = "file_age_cat";
    public String ELEMENT_FA_SUMMARY =  "summary";
    public String ELEMENT_FA_BEGIN =  "begin";
    public String ELEMENT_FA_END =  "end";
    public String ELEMENT_FA_FILESFOUND =  "filesfound";
    public String ELEMENT_FA_FILESWRITTEN =  "fileswritten";
    public String ELEMENT_FA_FILESTRIMMED =  "filestrimmed";

    public String ELEMENT_FA_FILESFOUNDBYTES =  "filesfoundbytes";
    public String ELEMENT_FA_FILESWRITTENBYTES =  "fileswrittenbytes";
    /**
     * Carries the ATTRIBUTE_DA prefix and sits among element names, but its value matches the
     * dirNameIdentity property held by DirStatsRuleInfo.
     */
    public String ATTRIBUTE_DA_DIR_NAME_IDENTITY = "dirNameIdentity";

    public String ELEMENT_FA_DURATION =  "duration";
    public String DK_FA_SIZING = "sizing";

    /**
     * Each files* element name above has a dirs* counterpart here with the same suffix: found,
     * written, trimmed, foundbytes and writtenbytes.
     */
    public String ELEMENT_FA_DIRSFOUND =  "dirsfound";
    public String ELEMENT_FA_DIRSWRITTEN =  "dirswritten";
    public String ELEMENT_FA_DIRSTRIMMED =  "dirstrimmed";
    public String ELEMENT_FA_DIRSFOUNDBYTES =  "dirsfoundbytes";
    public String ELEMENT_FA_DIRSWRITTENBYTES =  "dirswrittenbytes";
}
