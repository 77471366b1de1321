/*
 * Gathers the string keys that classes in data.sys.fa use for file-analysis data. All keys are
 * lower case with underscores except the two record names at the end. The interface has no public
 * modifier, so it is visible only inside that package.
 */
package data.sys.fa;

interface FaDataConstants {

    public final static String DK_FA_TYPE = "type";
    public final static String DK_FA_OWNER = "owner";
    public final static String DK_FA_SUMMARY = "summary";
    public final static String DK_FA_DURATION = "duration";
    public final static String DK_FA_STATS = "fa_stats";
    public final static String DK_FA_CACHE_STATS = "cache_stats";
    public final static String DK_FA_FILE_NAME = "file_name";
    public final static String DK_FA_FILE_SIZE_IN_BYTES = "file_size_in_bytes";
    public final static String DK_FA_FILE_LAST_ACCESSED = "file_last_accessed";
    public final static String DK_FA_FILE_LAST_MODIFIED =
            "file_last_modified";
    public final static String DK_FA_FILE_CREATED = "file_created";
    public final static String DK_FA_FILE_PATH = "file_path";
    public final static String DK_FA_FILE_COMPRESS_STATUS =
            "file_compress_status";
    public final static String DK_FA_FILE_COMPRESS_SIZE_IN_BYTES =
            "file_compress_size_in_bytes";
    public final static String DK_FA_FILE_ARCHIVE_STATUS =
            "file_archive_status";
    public final static String DK_FA_FILE_HASH =
            "file_hash";
    public final static String DK_FA_WIN_DOMAIN = "domain";

    // user file type
    public final static String DK_FA_USER_FILE_TYPE = "user_file_type";

    /**
     * The short key "dir" and the longer "directory_indicator" and "directory_name" below are
     * three different strings, and none is an alias of another.
     */
    public final static String DK_FA_DIR = "dir";
    public final static String DK_FA_DIR_STATS = "dir_stats";

    public final static String DK_FA_FILE_AGE_CAT = "file_age_cat";
    /**
     * last_access and last_modify are distinct keys from file_last_accessed and file_last_modified
     * above, so each pair must be kept apart when reading or writing entries.
     */
    public final static String DK_FA_LAST_ACCESS = "last_access";
    public final static String DK_FA_LAST_MODIFY = "last_modify";
    public final static String DK_FA_ACCESS_TOTALS = "access_totals";
    public final static String DK_FA_MODIFY_TOTALS = "modify_totals";
    public final static String DK_FA_INODE_NUM = "inode_num";
    public final static String DK_FA_HARD_LINK_COUNT = "hard_link_count";
    public final static String DK_FA_FILE_TIME = "file_time";


    public final static String DK_FA_DIRECTORY_INDICATOR =
            "directory_indicator";
    public final static String DK_FA_DIRECTORY_NAME = "directory_name";

    /**
     * Both record names are camelCase, unlike every other key here, so code that builds or checks
     * keys by the underscore pattern will not match them.
     */
    public final static String RECORD_NETWARE_FA_FILEINFO = "netwareFileInfo";
    public final static String RECORD_NETWARE_FA_DIRINFO = "netwareDirInfo";

}
