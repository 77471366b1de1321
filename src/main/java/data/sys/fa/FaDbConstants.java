/*
 * Names the tables and columns of the file-analysis schema as string constants, and adds the
 * status text values at the top. The interface has no public modifier, so it is visible only
 * within data.sys.fa. Most groups open with a table-name constant followed by one constant per
 * column, and column strings such as DeviceId, sizeBytes, addToFS and dkSharePath recur across
 * tables. Extending DbConstants also exposes that interface's constants to any class implementing
 * this one. Every field is an implicit public static final compile-time constant, so the literal
 * text is compiled into callers, and they must be recompiled when a value changes.
 */
package data.sys.fa;

import com.tektools.constants.DbConstants;

/**
 * A collection of database constants for the FA application module.
 *
 */
interface FaDbConstants extends DbConstants {

  //  Constants used in file analysis status table
  final static String DB_VALUE_FA_STATS_SCANNING_INPROGRESS = "In progress - Scanning";
  /**
   * Unlike the table and column constants in this interface, these five are row values. The two
   * in-progress values share the prefix "In progress - " and differ only in the word after it, so
   * a startsWith test on that prefix matches both, while an equals test must name one.
   */
  final static String DB_VALUE_FA_STATS_ANALYSIS_INPROGRESS = "In progress - Analyzing";
  final static String DB_VALUE_FA_STATS_COMPLETED = "Completed";
  final static String DB_VALUE_FA_STATS_QUEUED = "Queued";
  final static String DB_VALUE_FA_STATS_TERMINATED = "Terminated";
  
  // Create table file_type_groups
  final static String DB_FILE_TYPE_GROUPS = "file_type_groups"; 
  /**
   * GroupId recurs as the assignment table's group column below. fileType appears in both
   * file_types and file_type_assignment, so the assignment table shares one column name with each
   * of the other two tables.
   */
  final static String DB_FILE_TYPE_GROUPS_GROUPID = "GroupId";
  
  // Create table file_types
  final static String DB_FILE_TYPES = "file_types"; 
  final static String DB_FILE_TYPES_FILETYPE = "fileType";
  
  // Create table file_type_assignment
  final static String DB_FILE_TYPE_ASSIGNMENT = "file_type_assignment"; 
  final static String DB_FILE_TYPE_ASSIGNMENT_FILETYPE = "fileType";
  final static String DB_FILE_TYPE_ASSIGNMENT_GROUPID = "GroupId";
  /**
   * dkFileTypeName is also a column of both user file analysis tables.
   */
  final static String DB_FILE_TYPE_ASSIGNMENT_DKFILETYPENAME = "dkFileTypeName";
  
  // Create table ent_user_file_analysis_current
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT = "ent_user_file_analysis_current";
  /**
   * The current table repeats the history table's columns except that it has MinSizeMB where the
   * history table has tlDir and tlDirName, giving 16 columns here against 17 there.
   */
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_DEVICEID = "DeviceId";
  /**
   * Column text compares case-sensitively as Java strings. This group uses lower-case time and os,
   * while ent_fa_stats and several NAS tables use Time, and ent_nas_shares_usage uses OS.
   */
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_TIME = "time";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_OS = "os";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_TOTALMB = "TotalMB";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_DIRNAME = "DirName";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_MINSIZEMB = "MinSizeMB";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_ADDTOFS = "addToFS";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_SIZEBYTES = "sizeBytes";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_FILETYPECOUNT = "fileTypeCount";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_SHAREPATH = "sharePath";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_DKSHAREPATH = "dkSharePath";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_DKFILESYSTEMID = "dkFileSystemId";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_DKCOMMONNAME = "dkCommonName";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_DKFILETYPENAME = "dkFileTypeName";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_DKDOMAIN = "dkDomain";
  final static String DB_ENT_USER_FILE_ANALYSIS_CURRENT_TARGETTYPE = "targetType";

  // Create table ent_user_file_analysis
  final static String DB_ENT_USER_FILE_ANALYSIS = "ent_user_file_analysis";
  final static String DB_ENT_USER_FILE_ANALYSIS_DEVICEID = "DeviceId";
  final static String DB_ENT_USER_FILE_ANALYSIS_TIME = "time";
  final static String DB_ENT_USER_FILE_ANALYSIS_OS = "os";
  final static String DB_ENT_USER_FILE_ANALYSIS_TOTALMB = "TotalMB";
  final static String DB_ENT_USER_FILE_ANALYSIS_DIRNAME = "DirName";
  /**
   * tlDir is also a column of both file age tables.
   */
  final static String DB_ENT_USER_FILE_ANALYSIS_TLDIR = "tlDir";
  final static String DB_ENT_USER_FILE_ANALYSIS_TLDIRNAME = "tlDirName";
  final static String DB_ENT_USER_FILE_ANALYSIS_ADDTOFS = "addToFS";
  final static String DB_ENT_USER_FILE_ANALYSIS_SIZEBYTES = "sizeBytes";
  final static String DB_ENT_USER_FILE_ANALYSIS_FILETYPECOUNT = "fileTypeCount";
  final static String DB_ENT_USER_FILE_ANALYSIS_SHAREPATH = "sharePath";
  final static String DB_ENT_USER_FILE_ANALYSIS_DKSHAREPATH = "dkSharePath";
  final static String DB_ENT_USER_FILE_ANALYSIS_DKFILESYSTEMID = "dkFileSystemId";
  final static String DB_ENT_USER_FILE_ANALYSIS_DKCOMMONNAME = "dkCommonName";
  final static String DB_ENT_USER_FILE_ANALYSIS_DKFILETYPENAME = "dkFileTypeName";
  final static String DB_ENT_USER_FILE_ANALYSIS_DKDOMAIN = "dkDomain";
  final static String DB_ENT_USER_FILE_ANALYSIS_TARGETTYPE = "targetType";

  // Create table ent_file_age_cat
  final static String DB_ENT_FILE_AGE_CAT = "ent_file_age_cat";
  /**
   * The file age history table has 15 columns. Its current counterpart keeps 10 of them and drops
   * cat, accessCat, modCat, accessCount and modCount.
   */
  final static String DB_ENT_FILE_AGE_CAT_DEVICEID = "DeviceId";
  final static String DB_ENT_FILE_AGE_CAT_TIME = "time";
  /**
   * This table names its file system column FileSystemId, while the user analysis tables use
   * dkFileSystemId, and the two strings are not interchangeable.
   */
  final static String DB_ENT_FILE_AGE_CAT_FILESYSTEMID = "FileSystemId";
  final static String DB_ENT_FILE_AGE_CAT_OS = "os";
  final static String DB_ENT_FILE_AGE_CAT_CAT = "cat";
  final static String DB_ENT_FILE_AGE_CAT_ACCESSCAT = "accessCat";
  final static String DB_ENT_FILE_AGE_CAT_MODCAT = "modCat";
  final static String DB_ENT_FILE_AGE_CAT_ACCESSCOUNT = "accessCount";
  final static String DB_ENT_FILE_AGE_CAT_MODCOUNT = "modCount";
  final static String DB_ENT_FILE_AGE_CAT_LASTMODIFIED = "lastModified";
  final static String DB_ENT_FILE_AGE_CAT_LASTACCESSED = "lastAccessed";
  final static String DB_ENT_FILE_AGE_CAT_DIRCOUNT = "dirCount";  
  final static String DB_ENT_FILE_AGE_CAT_TLDIR = "tlDir";
  final static String DB_ENT_FILE_AGE_CAT_ADDTOFS = "addToFS";
  final static String DB_ENT_FILE_AGE_CAT_TARGETTYPE = "targetType";
  
// Create table ent_file_age_cat_current
  final static String DB_ENT_FILE_AGE_CAT_CURRENT = "ent_file_age_cat_current";
  final static String DB_ENT_FILE_AGE_CAT_CURRENT_DEVICEID = "DeviceId";
  final static String DB_ENT_FILE_AGE_CAT_CURRENT_TIME = "time";
  final static String DB_ENT_FILE_AGE_CAT_CURRENT_FILESYSTEMID = "FileSystemId";
  final static String DB_ENT_FILE_AGE_CAT_CURRENT_OS = "os";
  final static String DB_ENT_FILE_AGE_CAT_CURRENT_LASTMODIFIED = "lastModified";
  final static String DB_ENT_FILE_AGE_CAT_CURRENT_LASTACCESSED = "lastAccessed";
  final static String DB_ENT_FILE_AGE_CAT_CURRENT_DIRCOUNT = "dirCount";   
  final static String DB_ENT_FILE_AGE_CAT_CURRENT_TLDIR = "tlDir";
  final static String DB_ENT_FILE_AGE_CAT_CURRENT_ADDTOFS = "addToFS";
  final static String DB_ENT_FILE_AGE_CAT_CURRENT_TARGETTYPE = "targetType";
   
  //Create table device_to_hostidentity
  final static String DB_DEVICE_TO_HOSTIDENTITY = "device_to_hostidentity";
  /**
   * The table name equals FADatabaseConstants.DEVICE_TO_HOSTIDENTITY. This column is HostIdentity
   * in mixed case, unlike the lower-case hostidentity table name in that interface.
   */
  final static String DB_DEVICE_TO_HOSTIDENTITY_HOSTIDENTITY = "HostIdentity";
  
  //Create table nas_shares
  final static String DB_NAS_SHARES = "nas_shares";
  final static String DB_NAS_SHARES_IPADDRESS = "ipAddress";
  final static String DB_NAS_SHARES_SHARENAME = "shareName";
  final static String DB_NAS_SHARES_SHAREPATH = "sharePath";
  final static String DB_NAS_SHARES_HOSTNAME = "hostName";
  /**
   * The constant is called SHARESELECTED, but the column text is just selected.
   */
  final static String DB_NAS_SHARES_SHARESELECTED = "selected";
  
  //Create table ent_fa_stats
  final static String DB_ENT_FA_STATS = "ent_fa_stats";
  final static String DB_ENT_FA_STATS_DEVICEID = "DeviceId";
  /**
   * ent_fa_stats has two device id columns, DeviceId and DeviceIdPerformingFa, and two volume
   * columns just below, so each query must pick the right member of each pair.
   */
  final static String DB_ENT_FA_STATS_DEVICEID_PERFORMING_FA = "DeviceIdPerformingFa";
  final static String DB_ENT_FA_STATS_TIME = "Time";
  final static String DB_ENT_FA_STATS_VOLUME_ID = "VolumeId";
  final static String DB_ENT_FA_STATS_SECONDARY_VOLUME_ID = "SecondaryVolumeId";
  final static String DB_ENT_FA_STATS_STATUS = "Status";
  final static String DB_ENT_FA_STATS_START_TIME = "StartTime";
  final static String DB_ENT_FA_STATS_END_TIME = "EndTime";
  final static String DB_ENT_FA_STATS_FILES_ANALYZED = "FilesAnalyzed";
  final static String DB_ENT_FA_STATS_DIRECTORIES_ANALYZED = "DirectoriesAnalyzed";
  /**
   * The cache columns come in triples of Used, Free and PagefileEntries for seven caches:
   * UserInfo, UserFileType, IndexToDir, ParentDirsInfo, DirToIndex, DirStats and FileType. Only
   * UserFileType adds a fourth column, UserFileTypeCacheUserName.
   */
  final static String DB_ENT_FA_STATS_USER_INFO_CACHE_USED = "UserInfoCacheUsed";
  final static String DB_ENT_FA_STATS_USER_INFO_CACHE_FREE = "UserInfoCacheFree";
  final static String DB_ENT_FA_STATS_USER_INFO_PAGEFILE_ENTRIES = "UserInfoPagefileEntries";
  final static String DB_ENT_FA_STATS_USER_FILE_TYPE_CACHE_USER_NAME = "UserFileTypeCacheUserName";
  final static String DB_ENT_FA_STATS_USER_FILE_TYPE_CACHE_USED = "UserFileTypeCacheUsed";
  final static String DB_ENT_FA_STATS_USER_FILE_TYPE_CACHE_FREE = "UserFileTypeCacheFree";
  final static String DB_ENT_FA_STATS_USER_FILE_TYPE_PAGEFILE_ENTRIES = "UserFileTypePagefileEntries";
  final static String DB_ENT_FA_STATS_INDEX_TO_DIR_CACHE_USED = "IndexToDirCacheUsed";
  final static String DB_ENT_FA_STATS_INDEX_TO_DIR_CACHE_FREE = "IndexToDirCacheFree";
  final static String DB_ENT_FA_STATS_INDEX_TO_DIR_PAGEFILE_ENTRIES = "IndexToDirPagefileEntries";
  final static String DB_ENT_FA_STATS_PARENT_DIRS_INFO_CACHE_USED = "ParentDirsInfoCacheUsed";
  final static String DB_ENT_FA_STATS_PARENT_DIRS_INFO_CACHE_FREE = "ParentDirsInfoCacheFree";
  final static String DB_ENT_FA_STATS_PARENT_DIRS_INFO_PAGEFILE_ENTRIES = "ParentDirsInfoPagefileEntries";
  final static String DB_ENT_FA_STATS_DIR_TO_INDEX_CACHE_USED = "DirToIndexCacheUsed";
  final static String DB_ENT_FA_STATS_DIR_TO_INDEX_CACHE_FREE = "DirToIndexCacheFree";
  final static String DB_ENT_FA_STATS_DIR_TO_INDEX_PAGEFILE_ENTRIES = "DirToIndexPagefileEntries";
  final static String DB_ENT_FA_STATS_DIR_STATS_CACHE_USED = "DirStatsCacheUsed";
  final static String DB_ENT_FA_STATS_DIR_STATS_CACHE_FREE = "DirStatsCacheFree";
  final static String DB_ENT_FA_STATS_DIR_STATS_PAGEFILE_ENTRIES = "DirStatsPagefileEntries";
  final static String DB_ENT_FA_STATS_FILE_TYPE_CACHE_USED = "FileTypeCacheUsed";
  final static String DB_ENT_FA_STATS_FILE_TYPE_CACHE_FREE = "FileTypeCacheFree";
  final static String DB_ENT_FA_STATS_FILE_TYPE_PAGEFILE_ENTRIES = "FileTypePagefileEntries";
  /**
   * targetType also closes the user analysis, file age and NAS share usage groups.
   */
  final static String DB_ENT_FA_STATS_TARGETTYPE = "targetType";
  
  //Create table nas_shares_analysis_current
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT = "nas_shares_analysis_current";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_DEVICEID = "DeviceId";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_TIME = "Time";
  /**
   * This table keeps a name column and an add-to column for three levels: fsName with addToFS,
   * qTreeName with addToQTree, and vFilerName with addToVFiler. It uses FileSystemId rather than
   * dkFileSystemId.
   */
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_FSNAME = "fsName";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_QTREENAME = "qTreeName";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_VFILERNAME = "vFilerName";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_ADDTOFS = "addToFS";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_ADDTOQTREE = "addToQTree";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_ADDTOVFILER = "addToVFiler";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_SIZEBYTES = "sizeBytes";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_FILETYPECOUNT = "fileTypeCount";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_FILESYSTEMID = "FileSystemId";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_SHAREPATH = "sharePath";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_BASESHARENAME = "baseShareName";
  final static String DB_NAS_SHARES_ANALYSIS_CURRENT_SHAREDEPTH = "shareDepth";
  
  //Create table nas_storagepath_usage
  final static String DB_NAS_STORAGEPATH_USAGE = "nas_storagepath_usage";
  final static String DB_NAS_STORAGEPATH_USAGE_DEVICEID = "DeviceId";
  final static String DB_NAS_STORAGEPATH_USAGE_TIME = "Time";
  /**
   * This table has five columns. Name and MountedOn are capitalised while spType is not, and each
   * must be written exactly as given.
   */
  final static String DB_NAS_STORAGEPATH_USAGE_NAME = "Name";
  final static String DB_NAS_STORAGEPATH_USAGE_MOUNTEDON = "MountedOn";
  final static String DB_NAS_STORAGEPATH_USAGE_SPTYPE = "spType";
  
  //Create table ent_fa_local_paths_analysis
  final static String DB_ENT_FA_LOCAL_PATHS_ANALYSIS = "ent_fa_local_paths_analysis";
  final static String DB_ENT_FA_LOCAL_PATHS_ANALYSIS_DEVICEID = "DeviceId";
  final static String DB_ENT_FA_LOCAL_PATHS_ANALYSIS_TIME = "Time";
  /**
   * Paths are held three ways, as relativePath, absolutePath and rootPath, alongside level.
   * dkSharePath repeats the column name used by the user analysis tables.
   */
  final static String DB_ENT_FA_LOCAL_PATHS_ANALYSIS_RELATIVEPATH = "relativePath";
  final static String DB_ENT_FA_LOCAL_PATHS_ANALYSIS_ABSOLUTEPATH = "absolutePath";
  final static String DB_ENT_FA_LOCAL_PATHS_ANALYSIS_ROOTPATH = "rootPath";
  final static String DB_ENT_FA_LOCAL_PATHS_ANALYSIS_LEVEL = "level";
  final static String DB_ENT_FA_LOCAL_PATHS_ANALYSIS_DKSHAREPATH = "dkSharePath";
	
  // Create table ent_nas_shares_usage
  final static String DB_ENT_NAS_SHARES_USAGE = "ent_nas_shares_usage";
  /**
   * This group writes the device column as deviceId with a lower-case d, unlike DeviceId in the
   * other tables, and spells its OS column in capitals.
   */
  final static String DB_ENT_NAS_SHARES_USAGE_DEVICEID = "deviceId";
  final static String DB_ENT_NAS_SHARES_USAGE_TIME = "time";
  /**
   * The constant says SHARENAME, but its column text is dkFileSystemId, the same string the user
   * analysis tables use for their file system column.
   */
  final static String DB_ENT_NAS_SHARES_USAGE_SHARENAME = "dkFileSystemId";
  final static String DB_ENT_NAS_SHARES_USAGE_SHAREPATH = "sharePath";
  final static String DB_ENT_NAS_SHARES_USAGE_SIZEBYTES = "sizeBytes";
  final static String DB_ENT_NAS_SHARES_USAGE_FILETYPECOUNT = "fileTypeCount";
  final static String DB_ENT_NAS_SHARES_USAGE_TOTALFILECOUNT = "totalFileCount";
  final static String DB_ENT_NAS_SHARES_USAGE_USERCOUNT = "userCount";
  final static String DB_ENT_NAS_SHARES_USAGE_ADDTOFS = "addToFS";
  final static String DB_ENT_NAS_SHARES_USAGE_OS = "OS";
  final static String DB_ENT_NAS_SHARES_USAGE_TARGETTYPE = "targetType";
    
  // Create table ent_nas_shares_usage_current
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT = "ent_nas_shares_usage_current";
  /**
   * The current table's eleven column strings are identical, in the same order, to those of
   * ent_nas_shares_usage above.
   */
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_DEVICEID = "deviceId";
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_TIME = "time";
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_SHARENAME = "dkFileSystemId";
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_SHAREPATH = "sharePath";
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_SIZEBYTES = "sizeBytes";
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_FILETYPECOUNT = "fileTypeCount";
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_TOTALFILECOUNT = "totalFileCount";
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_USERCOUNT = "userCount";
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_ADDTOFS = "addToFS";
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_OS = "OS";
  final static String DB_ENT_NAS_SHARES_USAGE_CURRENT_TARGETTYPE = "targetType";

    //Create table sys_dk_values
  final static String SYS_DK_VALUES = "sys_dk_values";
  /**
   * dkTypeId is the column shared with sys_dk_types below. This group's table-name constant is
   * SYS_DK_VALUES, without the DB_ prefix the other table names carry.
   */
  final static String DB_SYS_DK_VALUES_DK_ID = "dkId";
  final static String DB_SYS_DK_VALUES_DK_TYPE_ID = "dkTypeId";
  final static String DB_SYS_DK_VALUES_DK_VALUE = "dkValue";
  
   //Create table sys_dk_types
  final static String DB_SYS_DK_TYPES = "sys_dk_types";
  final static String DB_SYS_DK_TYPES_DK_TYPE_ID = "dkTypeId";
  final static String DB_SYS_DK_TYPES_DK_TYPE = "dkType";
    
  //Create device_table
  final static String DB_DEVICE_TABLE = "devices";
  /**
   * Both strings equal FADatabaseConstants.DEVICE_TABLE and DEVICEID, so the devices table and its
   * id column are named in two interfaces.
   */
  final static String DB_DEVICEID = "DeviceId";
  
  /**
   * The lr_coeff group lists nine columns after its table name. DB_LR_COEFF_TABLE_NAME below is a
   * column called TableName, not this table's name.
   */
  final static String DB_LR_COEFF_TABLE = "lr_coeff";
  final static String DB_LR_COEFF_INTERCEPT = "Intercept";
  final static String DB_LR_COEFF_SLOPE = "Slope";
  final static String DB_LR_COEFF_EIGHTY_PER = "EightyPer";
  final static String DB_LR_COEFF_NINTY_PER = "NintyPer";
  final static String DB_LR_COEFF_HUNDRED_PER = "HundredPer";
  final static String DB_LR_COEFF_FIELD_VALUE = "FieldValue";
  final static String DB_LR_COEFF_FIELD_NAME = "FieldName";
  final static String DB_LR_COEFF_SERIES_NAME = "SeriesName";
  final static String DB_LR_COEFF_TABLE_NAME = "TableName";
    
}
