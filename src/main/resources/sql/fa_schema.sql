-- Server database of the file analysis module (MariaDB): the tables and columns the server side
-- (parse.sys.fa, data.sys.fa and the host stand-ins) reads and writes, and the settings it reads.
-- Times are epoch milliseconds. Names and paths are compared case-sensitively (utf8mb4_bin).
SET NAMES utf8mb4;

-- data keys: a dk* column holds the dkId of its value; dkTypeId 1 file system, 2 owner,
-- 3 file type, 4 domain, 5 share path
CREATE TABLE sys_dk_values (dkId INT AUTO_INCREMENT PRIMARY KEY, dkTypeId INT NOT NULL,
  dkValue VARCHAR(700) COLLATE utf8mb4_bin NOT NULL, UNIQUE KEY (dkTypeId, dkValue)) DEFAULT CHARSET=utf8mb4;

-- server settings (CollectionDatabaseHandler.getSSPValue); stFileAgeCategories must equal the
-- agent's fileAgeCats, or its file age categories are not stored
CREATE TABLE ssp_settings (Name VARCHAR(64) PRIMARY KEY, Value VARCHAR(255)) DEFAULT CHARSET=utf8mb4;
INSERT INTO ssp_settings VALUES ('stFileAgeCategories', '30,90,365'), ('ungroupedFTDetails', '1');

-- when each device's data of each table was last collected (CollectionDatabaseHandler.updateCollectionStatus)
CREATE TABLE collection_status (DeviceId INT, TableName VARCHAR(64), LastCollectTime BIGINT,
  PRIMARY KEY (DeviceId, TableName)) DEFAULT CHARSET=utf8mb4;

-- devices and NAS shares (filled by other parts of the server)
CREATE TABLE devices (DeviceId INT PRIMARY KEY, DeviceIPAddress VARCHAR(64), DeviceHostName VARCHAR(255),
  ReadCommunityString VARCHAR(64), SNMPPort INT, RMAgentport INT, Active INT DEFAULT 1, PollFlag INT DEFAULT 1,
  HostOS VARCHAR(64), HostOSName VARCHAR(255), Parameters TEXT, Retire INT DEFAULT 0,
  DeviceDescription VARCHAR(255), parentDeviceId INT DEFAULT 0, LastCollectTime BIGINT) DEFAULT CHARSET=utf8mb4;
CREATE TABLE agent_types (AgentTypeId INT PRIMARY KEY, OSCategoryId INT);
CREATE TABLE device_to_agent_types (DeviceId INT, AgentTypeId INT, PRIMARY KEY (DeviceId, AgentTypeId));
CREATE TABLE device_to_hostidentity (DeviceId INT, HostIdentity VARCHAR(255),
  PRIMARY KEY (DeviceId, HostIdentity)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE nas_shares (DeviceId INT, ipAddress VARCHAR(64), shareName VARCHAR(255) COLLATE utf8mb4_bin,
  sharePath VARCHAR(700) COLLATE utf8mb4_bin, PRIMARY KEY (DeviceId, shareName)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE remote_shares_assignment (DeviceId INT, shareName VARCHAR(255) COLLATE utf8mb4_bin, hostId INT,
  PRIMARY KEY (DeviceId, shareName, hostId)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE nas_storagepath_usage (DeviceId INT, Time BIGINT, Name VARCHAR(255), MountedOn VARCHAR(700),
  spType VARCHAR(16), KEY (DeviceId, Time)) DEFAULT CHARSET=utf8mb4;

-- rules the server knows
CREATE TABLE file_rules (ruleId INT PRIMARY KEY);
CREATE TABLE directory_rules (ruleId INT PRIMARY KEY);

-- file types and their groups
CREATE TABLE file_type_groups (GroupId INT PRIMARY KEY, GroupName VARCHAR(64)) DEFAULT CHARSET=utf8mb4;
INSERT INTO file_type_groups VALUES (1, 'Unassigned');
CREATE TABLE file_type_assignment (fileType VARCHAR(50) COLLATE utf8mb4_bin, GroupId INT, dkFileTypeName INT,
  KEY (fileType)) DEFAULT CHARSET=utf8mb4;

-- fileagecat archives
CREATE TABLE ent_file_age_cat (DeviceId INT, time BIGINT, os VARCHAR(64), FileSystemId VARCHAR(700) COLLATE utf8mb4_bin, tlDir TEXT,
  dirCount INT, lastModified BIGINT, lastAccessed BIGINT, addToFS INT DEFAULT 0, targetType INT,
  accessCat1 BIGINT, accessCat2 BIGINT, accessCat3 BIGINT, accessCat4 BIGINT, accessCat5 BIGINT, accessCat6 BIGINT,
  modCat1 BIGINT, modCat2 BIGINT, modCat3 BIGINT, modCat4 BIGINT, modCat5 BIGINT, modCat6 BIGINT,
  accessCount1 BIGINT, accessCount2 BIGINT, accessCount3 BIGINT, accessCount4 BIGINT, accessCount5 BIGINT, accessCount6 BIGINT,
  modCount1 BIGINT, modCount2 BIGINT, modCount3 BIGINT, modCount4 BIGINT, modCount5 BIGINT, modCount6 BIGINT,
  PRIMARY KEY (DeviceId, FileSystemId, time)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE ent_file_age_cat_current (DeviceId INT, time BIGINT, os VARCHAR(64), FileSystemId VARCHAR(700) COLLATE utf8mb4_bin, tlDir TEXT,
  dirCount INT, lastModified BIGINT, lastAccessed BIGINT, addToFS INT DEFAULT 0, targetType INT,
  accessCat1 BIGINT, accessCat2 BIGINT, accessCat3 BIGINT, accessCat4 BIGINT, accessCat5 BIGINT, accessCat6 BIGINT,
  modCat1 BIGINT, modCat2 BIGINT, modCat3 BIGINT, modCat4 BIGINT, modCat5 BIGINT, modCat6 BIGINT,
  accessCount1 BIGINT, accessCount2 BIGINT, accessCount3 BIGINT, accessCount4 BIGINT, accessCount5 BIGINT, accessCount6 BIGINT,
  modCount1 BIGINT, modCount2 BIGINT, modCount3 BIGINT, modCount4 BIGINT, modCount5 BIGINT, modCount6 BIGINT,
  PRIMARY KEY (DeviceId, FileSystemId)) DEFAULT CHARSET=utf8mb4;

-- userfiletype archives
CREATE TABLE ent_user_file_analysis_current (DeviceId INT, time BIGINT, os VARCHAR(64), dkFileSystemId INT, DirName TEXT, dkCommonName INT,
  dkDomain INT, dkFileTypeName INT, sizeBytes BIGINT, TotalMB DOUBLE, fileTypeCount INT,
  sharePath VARCHAR(700) COLLATE utf8mb4_bin, dkSharePath INT, addToFS INT DEFAULT 0, targetType INT,
  KEY (DeviceId, dkFileSystemId), KEY (DeviceId, time)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE ent_user_file_analysis (DeviceId INT, time BIGINT, os VARCHAR(64), dkFileSystemId INT, DirName TEXT, dkCommonName INT,
  dkDomain INT, dkFileTypeName INT, sizeBytes BIGINT, TotalMB DOUBLE, fileTypeCount INT,
  sharePath VARCHAR(700) COLLATE utf8mb4_bin, dkSharePath INT, addToFS INT DEFAULT 0, targetType INT,
  KEY (DeviceId, dkFileSystemId, time)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE ent_fa_local_paths_analysis (DeviceId INT, Time BIGINT, relativePath VARCHAR(700) COLLATE utf8mb4_bin,
  absolutePath TEXT, rootPath VARCHAR(700) COLLATE utf8mb4_bin, level INT, dkSharePath INT,
  PRIMARY KEY (DeviceId, relativePath)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE ent_nas_shares_usage_current (deviceId INT, time BIGINT, dkFileSystemId INT, sharePath TEXT, sizeBytes DOUBLE, fileTypeCount BIGINT,
  totalFileCount BIGINT, userCount BIGINT, addToFS INT, OS VARCHAR(64), targetType INT,
  PRIMARY KEY (deviceId, dkFileSystemId)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE ent_nas_shares_usage (deviceId INT, time BIGINT, dkFileSystemId INT, sharePath TEXT, sizeBytes DOUBLE, fileTypeCount BIGINT,
  totalFileCount BIGINT, userCount BIGINT, addToFS INT, OS VARCHAR(64), targetType INT,
  PRIMARY KEY (deviceId, dkFileSystemId, time)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE lr_coeff (DeviceId INT, FieldName VARCHAR(64), Intercept DOUBLE, Slope DOUBLE, EightyPer BIGINT,
  NintyPer BIGINT, HundredPer BIGINT, TableName VARCHAR(64), FieldValue VARCHAR(700) COLLATE utf8mb4_bin,
  SeriesName VARCHAR(64), KEY (DeviceId, FieldValue)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE nas_shares_analysis_current (DeviceId INT, Time BIGINT, fsName VARCHAR(255), qTreeName VARCHAR(255),
  vFilerName VARCHAR(255), addToFS INT, addToQTree INT, addToVFiler INT,
  FileSystemId VARCHAR(700) COLLATE utf8mb4_bin, sharePath TEXT, baseShareName VARCHAR(255) COLLATE utf8mb4_bin,
  shareDepth INT, PRIMARY KEY (DeviceId, FileSystemId)) DEFAULT CHARSET=utf8mb4;

-- filerules archives: files found (showCheckBox in the current table only), actions, run stats
CREATE TABLE ent_rules_files (DeviceId INT, ProxyDeviceId INT, RuleId INT, time BIGINT, dkFileSystemId INT, addToFS INT DEFAULT 0,
  targetType INT, fileIdent VARCHAR(32), fileName TEXT, sizeBytes BIGINT, relLink TEXT, absLink TEXT,
  lastAccessDate BIGINT, lastModifiedDate BIGINT, creationDate BIGINT, dkCommonName INT, dkDomain INT,
  dkFileTypeName INT, actionStartTime BIGINT, actionResult INT, showCheckBox INT,
  PRIMARY KEY (DeviceId, RuleId, fileIdent, time)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE ent_rules_fileActions (DeviceId INT, ProxyDeviceId INT, RuleId INT, time BIGINT, dkFileSystemId INT, addToFS INT DEFAULT 0,
  targetType INT, fileIdent VARCHAR(32), fileName TEXT, sizeBytes BIGINT, relLink TEXT, absLink TEXT,
  lastAccessDate BIGINT, lastModifiedDate BIGINT, creationDate BIGINT, dkCommonName INT, dkDomain INT,
  dkFileTypeName INT, actionStartTime BIGINT, actionResult INT,
  PRIMARY KEY (DeviceId, RuleId, fileIdent, actionStartTime)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE ent_rules_fa_stats (DeviceId INT, RuleId INT, time BIGINT, dkFileSystemId INT, addToFS INT DEFAULT 0,
  targetType INT, os VARCHAR(64), startTime BIGINT, endTime BIGINT, filesfound BIGINT, fileswritten BIGINT,
  filestrimmed BIGINT, filesfoundbytes BIGINT, fileswrittenbytes BIGINT,
  PRIMARY KEY (DeviceId, RuleId, dkFileSystemId, time)) DEFAULT CHARSET=utf8mb4;

-- dirstatsrules archives: directories found (showCheckBox in the current table only), run stats
CREATE TABLE ent_rules_directory_current (DeviceId INT, RuleId INT, Time BIGINT, rootDirName VARCHAR(700) COLLATE utf8mb4_bin, name TEXT,
  targetType INT, dirNameIdentity VARCHAR(32), nestedDirCount BIGINT, nestedFileCount BIGINT,
  nestedTotalFileSizeInBytes BIGINT, nestedFilesPercentOfParentSize DOUBLE, nestedMostRecentlyAccessed BIGINT,
  nestedMostRecentlyModified BIGINT, curDirFileCount BIGINT, curDirTotalFileSizeInBytes BIGINT,
  curDirFilesPercentOfParentSize DOUBLE, curDirMostRecentlyAccessed BIGINT, curDirMostRecentlyModified BIGINT,
  actionStartTime BIGINT, actionResult INT, showCheckBox INT,
  PRIMARY KEY (DeviceId, RuleId, dirNameIdentity, Time)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE ent_rules_directory_history (DeviceId INT, RuleId INT, Time BIGINT, rootDirName VARCHAR(700) COLLATE utf8mb4_bin, name TEXT,
  targetType INT, dirNameIdentity VARCHAR(32), nestedDirCount BIGINT, nestedFileCount BIGINT,
  nestedTotalFileSizeInBytes BIGINT, nestedFilesPercentOfParentSize DOUBLE, nestedMostRecentlyAccessed BIGINT,
  nestedMostRecentlyModified BIGINT, curDirFileCount BIGINT, curDirTotalFileSizeInBytes BIGINT,
  curDirFilesPercentOfParentSize DOUBLE, curDirMostRecentlyAccessed BIGINT, curDirMostRecentlyModified BIGINT,
  actionStartTime BIGINT, actionResult INT,
  PRIMARY KEY (DeviceId, RuleId, dirNameIdentity, Time)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE ent_rules_da_stats (DeviceId INT, RuleId INT, time BIGINT, rootDirName VARCHAR(700) COLLATE utf8mb4_bin,
  targetType INT, startTime BIGINT, endTime BIGINT, dirsfound BIGINT, dirswritten BIGINT, dirstrimmed BIGINT,
  dirsfoundbytes BIGINT, dirswrittenbytes BIGINT,
  PRIMARY KEY (DeviceId, RuleId, rootDirName, time)) DEFAULT CHARSET=utf8mb4;

-- fastats bean archives: progress of each file system's analysis
CREATE TABLE ent_fa_stats (DeviceId INT, DeviceIdPerformingFa INT, Time BIGINT, VolumeId VARCHAR(700),
  SecondaryVolumeId VARCHAR(700), Status VARCHAR(32), StartTime BIGINT, EndTime BIGINT, FilesAnalyzed BIGINT,
  DirectoriesAnalyzed BIGINT, UserFileTypeCacheUserName VARCHAR(255), UserInfoCacheUsed BIGINT, UserInfoCacheFree BIGINT, UserFileTypeCacheUsed BIGINT, UserFileTypeCacheFree BIGINT, IndexToDirCacheUsed BIGINT, IndexToDirCacheFree BIGINT, ParentDirsInfoCacheUsed BIGINT, ParentDirsInfoCacheFree BIGINT, DirToIndexCacheUsed BIGINT, DirToIndexCacheFree BIGINT, DirStatsCacheUsed BIGINT, DirStatsCacheFree BIGINT, FileTypeCacheUsed BIGINT, FileTypeCacheFree BIGINT, UserInfoPagefileEntries BIGINT, UserFileTypePagefileEntries BIGINT, IndexToDirPagefileEntries BIGINT, ParentDirsInfoPagefileEntries BIGINT, DirToIndexPagefileEntries BIGINT, DirStatsPagefileEntries BIGINT, FileTypePagefileEntries BIGINT, targetType INT,
  KEY (DeviceIdPerformingFa)) DEFAULT CHARSET=utf8mb4;
