/*
 * Collects file analysis status records (FaStat) for one device and writes them to the
 * ent_fa_stats table. Callers build records with createFaStat or addFaStat, fill their cache
 * counters with setCacheStats, then call insertToDB. insertToDB first optionally deletes older
 * rows, then walks the records in list order. A Terminated record closes all unfinished rows of
 * the performing device, a Queued record inserts a new row, and any other status updates the row
 * that matches its four key columns. persist() empties the record list after the inherited persist
 * runs.
 */
package data.sys.fa;

import com.tektools.kernel.persist.bean.BeanDbInsertable;
import com.tektools.utils.Collectible;
import com.tektools.utils.DBUtils;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;
import com.tektools.utils.os.OSUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.fa.analyzers.UserFileTypeAnalyzer;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.utils.FileAnalysisUtils;
import mod.sys.fa.utils.GenericCache;

import org.apache.log4j.Logger;

import parse.sys.fa.data.Device;
import parse.sys.fa.utils.db.FADatabaseUtils;

/**
 * Holds the file analysis statistics of a device and writes them
 * to the ent_fa_stats table.
 */
public class FaStatBean extends BeanDbInsertable implements FaModuleConstants {
  private static final long serialVersionUID = -5800218246484863193L;
  /**
   * Prefix for the log lines written by setCacheStats, createFaStat and deletePrevEntries.
   */
  private static final String CN = "FaStatBean";
  
  /**
   * Records waiting to be written, kept in the order they were added; insertToDB processes them in
   * this order, so a Queued record must come before later status records for the same volume.
   */
  private List faStats = new ArrayList();
  /**
   * When true, insertToDB deletes every existing row of the performing device before writing the
   * current records.
   */
  private boolean removeOldData;
  
  private static Logger m_Logger = Logger.getLogger(FaStatBean.class.getName());

  public FaStatBean () {
  }
  
  public String getArchiveName() {
    return "fastats";
  }
  
  /**
   * inserts or updates the fa statistics held by this bean in the db
   */
  public final boolean insertToDB(Collectible c) {
    // The collected device id serves both as the default DeviceId and as DeviceIdPerformingFa;
    // only the remote-share branch changes faDeviceId.
    String logPrefix = "FaStatBean.insertToDB(): ";
    boolean result = false; 
    Integer faDeviceId = new Integer(c.getDeviceId());
    Integer deviceIdPerformingFa = faDeviceId;
    String sharePath = null;
    String secondaryFsId = null;
    // getFaStats always returns an array, possibly empty. With an empty list the loop body never
    // runs and the method still returns true, after the optional delete.
    FaStat[] faStatArray = getFaStats();
    // One map is reused for every record: keys set for an earlier record stay in it unless a later
    // record overwrites them. A key whose value is null in the current record is removed by
    // removeNullEntries before the write.
    HashMap dataMap = new HashMap();
    if (faStatArray != null)
      try {
        m_Logger.info(logPrefix + "attempting to insert faStat data");
        if (this.isRemoveOldData()) {
          // Runs before any record is written, so the Queued inserts that follow start from a
          // table with no rows for this performing device.
          deletePrevEntries(faDeviceId);
        }
        for (int i = 0; i < faStatArray.length; ++i) {
          FaStat faStat = faStatArray[i];
          // Terminated records write no row of their own. They mark every row of the performing
          // device whose Status is not Completed as Terminated, whatever its DeviceId or volume.
          if (faStat.getStatus().equals("Terminated")) {
            m_Logger.info("   " + logPrefix + "fa terminated, updating all " +
                "In progress - Scanning" + " and " + "Queued" + 
                " for deviceIdPerformingFa " + deviceIdPerformingFa + " to " +
                "Terminated");
            updateTerminated(deviceIdPerformingFa);
          }
          else {
            m_Logger.info("   " + logPrefix + "updating status to-->" + faStat.getStatus());
            faDeviceId = new Integer(c.getDeviceId());
            dataMap.put("DeviceId", faDeviceId);
            dataMap.put("DeviceIdPerformingFa", deviceIdPerformingFa);
            dataMap.put("Time", faStat.getTime());
            dataMap.put("Status", faStat.getStatus());
            // By default the normalized fsId fills both VolumeId and SecondaryVolumeId. The
            // branches below may replace VolumeId and DeviceId, but SecondaryVolumeId always keeps
            // the fsId.
            sharePath = DataManager.getInstance().normalizeSQLString(faStat.getFsId());
            secondaryFsId = sharePath;
            dataMap.put("VolumeId", sharePath);
            dataMap.put("SecondaryVolumeId", secondaryFsId);
            dataMap.put("StartTime", faStat.getStartTime());
            dataMap.put("EndTime", faStat.getEndTime());
            dataMap.put("UserFileTypeCacheFree", faStat.getUserFileTypeCacheFree());
            dataMap.put("UserFileTypeCacheUsed", faStat.getUserFileTypeCacheUsed());
            dataMap.put("UserFileTypeCacheUserName", 
                DataManager.getInstance().normalizeSQLString(faStat.getUserFileTypeCacheUserName()));
            dataMap.put("UserFileTypePagefileEntries", faStat.getUserFileTypePageFileEntries());
            dataMap.put("UserInfoCacheFree", faStat.getUserInfoCacheFree());
            dataMap.put("UserInfoCacheUsed", faStat.getUserInfoCacheUsed());
            dataMap.put("UserInfoPagefileEntries", faStat.getUserInfoPageFileEntries());
            dataMap.put("DirStatsCacheFree", faStat.getDirStatsCacheFree());
            dataMap.put("DirStatsCacheUsed", faStat.getDirStatsCacheUsed());
            dataMap.put("DirStatsPagefileEntries", faStat.getDirStatsPageFileEntries());
            dataMap.put("IndexToDirCacheFree", faStat.getIndexToDirCacheFree());
            dataMap.put("IndexToDirCacheUsed", faStat.getIndexToDirCacheUsed());
            dataMap.put("IndexToDirPagefileEntries", faStat.getIndexToDirPageFileEntries());
            dataMap.put("DirToIndexCacheFree", faStat.getDirToIndexCacheFree());
            dataMap.put("DirToIndexCacheUsed", faStat.getDirToIndexCacheUsed());
            dataMap.put("DirToIndexPagefileEntries", faStat.getDirToIndexPageFileEntries());
            dataMap.put("ParentDirsInfoCacheFree", faStat.getParentDirsInfoCacheFree());
            dataMap.put("ParentDirsInfoCacheUsed", faStat.getParentDirsInfoCacheUsed());
            dataMap.put("ParentDirsInfoPagefileEntries", faStat.getParentDirsInfoPageFileEntries());
            dataMap.put("FileTypeCacheFree", faStat.getFileTypeCacheFree());
            dataMap.put("FileTypeCacheUsed", faStat.getFileTypeCacheUsed());
            dataMap.put("FileTypePagefileEntries", faStat.getFileTypePageFileEntries());
            dataMap.put("FilesAnalyzed", faStat.getFilesAnalyzed());
            dataMap.put("DirectoriesAnalyzed", faStat.getDirectoriesAnalyzed());
            dataMap.put("targetType", faStat.getTargetType());
            // if there's an ip and sharePath, assume it is a remote volume
            m_Logger.info("      " + logPrefix + "shareIp-->" + faStat.getShareIp());
            m_Logger.info("      " + logPrefix + "baseSharePath-->" + faStat.getBaseSharePath());
            // Only records built by createFaStat for a remote share carry a share IP and a base
            // share path, so this branch handles remote volumes.
            if ((faStat.getShareIp() != null) && (faStat.getBaseSharePath() != null)) {
              // Resolves the remote device from the share IP and the remote device id stored on
              // the record. If no device is found, DeviceId and VolumeId keep the local values set
              // above.
              Device remoteDevice = FADatabaseUtils.getDeviceForRemoteIP(faStat.getShareIp(),
                  faStat.getRemoteDeviceId());
              if (remoteDevice != null) {
                // The row is filed under the remote device, while DeviceIdPerformingFa stays the
                // local device that ran the analysis.
                faDeviceId = new Integer(remoteDevice.getDeviceId());
                dataMap.put("DeviceId", faDeviceId);
                dataMap.put("DeviceIdPerformingFa", deviceIdPerformingFa);

                // For example, fsId "dirA" with base share path "shareB" gives VolumeId from
                // "shareB" and SecondaryVolumeId from "dirA". Both go into the row and into the
                // update's WHERE clause.
                sharePath = DataManager.getInstance().normalizeSQLString(faStat.getBaseSharePath());
                dataMap.put("VolumeId", sharePath);
                dataMap.put("SecondaryVolumeId", secondaryFsId);

                m_Logger.info("   " + logPrefix + "faStat information " + (i+1) + " of " + faStatArray.length + 
                    " for remote fsId-->" + faStat.getBaseSharePath());
                m_Logger.info("      " + logPrefix + "secondaryFsId-->" + faStat.getFsId());
                m_Logger.info("      " + logPrefix + "deviceId-->" + remoteDevice.getDeviceId());
                m_Logger.info("      " + logPrefix + "deviceIdPerformingFa-->" + deviceIdPerformingFa);
                m_Logger.info("      " + logPrefix + "fsType-->" + faStat.getFsType());
                m_Logger.info("      " + logPrefix + "status-->" + faStat.getStatus());
                m_Logger.info("      " + logPrefix + "startTime-->" + faStat.getStartTime());
                m_Logger.info("      " + logPrefix + "endTime-->" + faStat.getEndTime());
                m_Logger.info("      " + logPrefix + "shareIp-->" + faStat.getShareIp());
                // This check only logs a warning. The record is still written when the performing
                // device is not assigned to the share path.
                if (!FADatabaseUtils.isFaDataValidForSharePath(faDeviceId, deviceIdPerformingFa, sharePath))
                  m_Logger.warn("   " + logPrefix + " Invalid FaStat - deviceIdPerformingFa (" + deviceIdPerformingFa + ") " + 
                      "not assigned to do fa on share path-->" + sharePath);
              }
              else
                m_Logger.warn(logPrefix + "failed to get remoteDeviceId (deviceIdPerformingFa: " + faDeviceId + 
                    ") based on ip-->" + faStat.getShareIp());
            }
            else {
              // For local shares and paths, createFaStat stores the file system name as the base
              // share path, and that name replaces VolumeId. For other types, VolumeId stays the
              // fsId.
              if (faStat.getFsType().equals("local_share") || 
                  faStat.getFsType().equals("local_path")) {
                sharePath = DataManager.getInstance().normalizeSQLString(faStat.getBaseSharePath());
                dataMap.put("VolumeId", sharePath);
              }
            }
            // queued entries get a new row, all others update the existing one
            if (faStat.getStatus().equals("Queued"))
              updateDbInsert("ent_fa_stats", removeNullEntries(dataMap));
            else
              updateProgress(faDeviceId, deviceIdPerformingFa, sharePath, secondaryFsId, removeNullEntries(dataMap));
          }
        }
        result = true;
      } catch (SQLException sqle) {
        m_Logger.error("FaStatBean caught SqlException (" + sqle.getMessage() + ")", sqle);
      }
    else
      m_Logger.info("FaStatBean no faStat data available");
    return result;
  }
  
  /**
   * Sets Status to Terminated on every row of the given performing device except Completed ones.
   * The SQLException is logged with the statement and rethrown to insertToDB, and the connection
   * is released in every case.
   */
  private void updateTerminated(Integer deviceIdPerfomingFa) throws SQLException {
    String logPrefix = "FaStatBean.updateTerminated(): ";
    String sqlString = "update ent_fa_stats set Status='Terminated' " 
                                 + "WHERE Status != 'Completed' "
                                 + "AND DeviceIdPerformingFa = " + deviceIdPerfomingFa.toString();
    DataManager dataManager = DataManager.getInstance();
    DataConnection dt = null;
    try {
      m_Logger.info("      " + logPrefix + "query-->" + sqlString);
      dt = dataManager.getConnection();
      dt.executeUpdate(sqlString);
    } catch (SQLException sqle) {
      m_Logger.error("   " + logPrefix + "SQLException caught calling sql statement-->" + sqlString);
      throw sqle;
    }
    finally {
      dataManager.releaseConnection(dt);
    }
  }

  /**
   * remove map entries that have a null value
   * @param dataMap
   */
  private Map removeNullEntries(Map dataMap) {
    if (dataMap != null) {
      Iterator i = dataMap.keySet().iterator();
      while (i.hasNext()) {
        String key = (String) i.next();
        if (dataMap.get(key) == null)
          i.remove();
      }
    }
    return dataMap;
  }
  
  /*
   * set the cache stat info in the FaStat based on instances of the cache objects
   */
  public final void setCacheStats(FaStat faStat,
                                  GenericCache userInfoCache,
                                  UserFileTypeAnalyzer userFileTypeAnalyzer,
                                  GenericCache fileTypeCache,
                                  GenericCache dirStatsCache,
                                  GenericCache dirToIndexCache,
                                  GenericCache indexToDirCache,
                                  GenericCache parentDirsInfoCache) {
    // One shared zero value is used for every missing counter.
    Long defaultCount = new Long(0);
    
    if (userInfoCache != null) {
      faStat.setUserInfoCacheFree(new Long(userInfoCache.getNumFreeEntries()));
      faStat.setUserInfoCacheUsed(new Long(userInfoCache.getNumOccupiedEntries()));
      faStat.setUserInfoPageFileEntries(new Long(userInfoCache.getNumPageFileEntries()));
    }
    else {
      faStat.setUserInfoCacheFree(defaultCount);
      faStat.setUserInfoCacheUsed(defaultCount);
      faStat.setUserInfoPageFileEntries(defaultCount);
    }
    if (userFileTypeAnalyzer != null) {
      faStat.setUserFileTypeCacheFree(new Long(userFileTypeAnalyzer.getUserFileTypeCacheFree()));
      faStat.setUserFileTypeCacheUsed(new Long(userFileTypeAnalyzer.getUserFileTypeCacheUsed()));
      faStat.setUserFileTypeCacheUserName(userFileTypeAnalyzer.getUserFileTypeCacheUserName());
      faStat.setUserFileTypePageFileEntries(new Long(userFileTypeAnalyzer.getUserFileTypePageFileEntries()));
    }
    else {
      faStat.setUserFileTypeCacheFree(defaultCount);
      faStat.setUserFileTypeCacheUsed(defaultCount);
      faStat.setUserFileTypeCacheUserName("N/A");
      faStat.setUserFileTypePageFileEntries(defaultCount);
    }
    if (fileTypeCache != null) {
      faStat.setFileTypeCacheFree(new Long(fileTypeCache.getNumFreeEntries()));
      faStat.setFileTypeCacheUsed(new Long(fileTypeCache.getNumOccupiedEntries()));
      faStat.setFileTypePageFileEntries(new Long(fileTypeCache.getNumPageFileEntries()));
    }
    else {
      faStat.setFileTypeCacheFree(defaultCount);
      faStat.setFileTypeCacheUsed(defaultCount);
      faStat.setFileTypePageFileEntries(defaultCount);
    }
    if (dirStatsCache != null) {
      faStat.setDirStatsCacheFree(new Long(dirStatsCache.getNumFreeEntries()));
      faStat.setDirStatsCacheUsed(new Long(dirStatsCache.getNumOccupiedEntries()));
      faStat.setDirStatsPageFileEntries(new Long(dirStatsCache.getNumPageFileEntries()));
    }
    else {
      faStat.setDirStatsCacheFree(defaultCount);
      faStat.setDirStatsCacheUsed(defaultCount);
      faStat.setDirStatsPageFileEntries(defaultCount);
    }
    if (dirToIndexCache != null) {
      faStat.setDirToIndexCacheFree(new Long(dirToIndexCache.getNumFreeEntries()));
      faStat.setDirToIndexCacheUsed(new Long(dirToIndexCache.getNumOccupiedEntries()));
      faStat.setDirToIndexPageFileEntries(new Long(dirToIndexCache.getNumPageFileEntries()));
    }
    else {
      faStat.setDirToIndexCacheFree(defaultCount);
      faStat.setDirToIndexCacheUsed(defaultCount);
      faStat.setDirToIndexPageFileEntries(defaultCount);
    }
    if (indexToDirCache != null) {
      faStat.setIndexToDirCacheFree(new Long(indexToDirCache.getNumFreeEntries()));
      faStat.setIndexToDirCacheUsed(new Long(indexToDirCache.getNumOccupiedEntries()));
      faStat.setIndexToDirPageFileEntries(new Long(indexToDirCache.getNumPageFileEntries()));
    }
    else {
      faStat.setIndexToDirCacheFree(defaultCount);
      faStat.setIndexToDirCacheUsed(defaultCount);
      faStat.setIndexToDirPageFileEntries(defaultCount);
    }
    if (parentDirsInfoCache != null) {
      faStat.setParentDirsInfoCacheFree(new Long(parentDirsInfoCache.getNumFreeEntries()));
      faStat.setParentDirsInfoCacheUsed(new Long(parentDirsInfoCache.getNumOccupiedEntries()));
      faStat.setParentDirsInfoPageFileEntries(new Long(parentDirsInfoCache.getNumPageFileEntries()));
    }
    else {
      faStat.setParentDirsInfoCacheFree(defaultCount);
      faStat.setParentDirsInfoCacheUsed(defaultCount);
      faStat.setParentDirsInfoPageFileEntries(defaultCount);
    }
    
    // The resulting counters are logged at warn level, so they show up under a warn-only log
    // configuration.
    m_Logger.warn(CN + "   cache stats");
    m_Logger.warn(CN + "      userInfoCacheFree-->" + faStat.getUserInfoCacheFree());
    m_Logger.warn(CN + "      userInfoCacheUsed-->" + faStat.getUserInfoCacheUsed());
    m_Logger.warn(CN + "      userInfoPageFileEntries-->" + faStat.getUserInfoPageFileEntries());
    m_Logger.warn(CN + "      userFileTypeCacheUserName-->" + faStat.getUserFileTypeCacheUserName());
    m_Logger.warn(CN + "      userFileTypeCacheFree-->" + faStat.getUserFileTypeCacheFree());
    m_Logger.warn(CN + "      userFileTypeCacheUsed-->" + faStat.getUserFileTypeCacheUsed());
    m_Logger.warn(CN + "      userFileTypePageFileEntries-->" + faStat.getUserFileTypePageFileEntries());
    m_Logger.warn(CN + "      fileTypeCacheFree-->" + faStat.getFileTypeCacheFree());
    m_Logger.warn(CN + "      fileTypeCacheUsed-->" + faStat.getFileTypeCacheUsed());
    m_Logger.warn(CN + "      fileTypePageFileEntries-->" + faStat.getFileTypePageFileEntries());
    m_Logger.warn(CN + "      dirStatsCacheFree-->" + faStat.getDirStatsCacheFree());
    m_Logger.warn(CN + "      dirStatsCacheUsed-->" + faStat.getDirStatsCacheUsed());
    m_Logger.warn(CN + "      dirStatsPageFileEntries-->" + faStat.getDirStatsPageFileEntries());
    m_Logger.warn(CN + "      dirToIndexCacheFree-->" + faStat.getDirToIndexCacheFree());
    m_Logger.warn(CN + "      dirToIndexCacheUsed-->" + faStat.getDirToIndexCacheUsed());
    m_Logger.warn(CN + "      dirToIndexPageFileEntries-->" + faStat.getDirToIndexPageFileEntries());
    m_Logger.warn(CN + "      indexToDirCacheFree-->" + faStat.getIndexToDirCacheFree());
    m_Logger.warn(CN + "      indexToDirCacheUsed-->" + faStat.getIndexToDirCacheUsed());
    m_Logger.warn(CN + "      indexToDirPageFileEntries-->" + faStat.getIndexToDirPageFileEntries());
    m_Logger.warn(CN + "      parentDirsInfoCacheFree-->" + faStat.getParentDirsInfoCacheFree());
    m_Logger.warn(CN + "      parentDirsInfoCacheUsed-->" + faStat.getParentDirsInfoCacheUsed());
    m_Logger.warn(CN + "      parentDirsInfoPageFileEntries-->" + faStat.getParentDirsInfoPageFileEntries());
  }
  
  /**
   * Builds an UPDATE whose SET clause comes from the map through DBUtils.getUpdateSet. The WHERE
   * clause matches the four key columns, and the two volume ids are quoted as string literals. The
   * Integer arguments from insertToDB are unboxed to int here. Unlike the other helpers, the
   * connection is taken before the try, and the exception is passed on without being logged here.
   */
  private void updateProgress(int faDeviceId,
                              int deviceIdPerformingFa, 
                              String sharePath, 
                              String secondaryFsId,
                              Map data) throws SQLException {
    String logPrefix = "FaStatBean.updateProgress(): ";
    
    DataManager dataMgr = DataManager.getInstance();
    DataConnection dt = dataMgr.getConnection();
    try {
      String query = "UPDATE ent_fa_stats" + 
                     " SET "   + DBUtils.getUpdateSet(data) + " WHERE " +
                     "DeviceId" + " = " + faDeviceId + " AND " +
                     "DeviceIdPerformingFa" + " = " + deviceIdPerformingFa + " AND " +
                     "VolumeId" + " = '" + sharePath + "' AND " +
                     "SecondaryVolumeId" + " = '" + secondaryFsId + "'";
      m_Logger.info("   " + logPrefix + "query-->" + query);
      dt.executeUpdate(query);
    }
    finally {
      dataMgr.releaseConnection(dt);
    }
  }
  
  /**
   * Index-based access into the record list; an index outside 0..size-1 throws
   * IndexOutOfBoundsException from the list.
   */
  public final FaStat getFaStat(int i) {
    return (FaStat) faStats.get(i);
  }

  /**
   * Returns a new array on every call, so changing the array does not change the bean's list,
   * though the FaStat objects themselves are shared.
   */
  public final FaStat[] getFaStats() {
    int size = faStats.size();
    return (FaStat[]) faStats.toArray(new FaStat[size]);
  }
  
  // add faStats given an array
  public final void setFaStats(FaStat[] fsArray) {
    // A null array leaves the current records untouched. Otherwise the list is replaced, and null
    // elements are copied as they are, unlike addFaStat which skips nulls.
    if (fsArray != null) {
      faStats.clear();
      for (int i = 0; i < fsArray.length; ++i)
        faStats.add(fsArray[i]);
    }
  }

  /**
   * Replaces an existing position only; the index must already exist in the list.
   */
  public final void setFaStat(int i, FaStat faStat) {
    faStats.set(i, faStat);
  }

  // add a single faStat
  public final void addFaStat(FaStat faStat) {
    // A null record is silently ignored.
    if (faStat != null)
      faStats.add(faStat);
  }
  
  /*
   * create an FaStat object given the possible information that
   * may have arrived for updating in the table
   */
  public final FaStat createFaStat(FileSystemInfo fsInfo, 
                                   Long faStatTime,
                                   Long startTime,
                                   Long endTime,
                                   String status,
                                   Long filesAnalyzed,
                                   Long directoriesAnalyzed) {
    FaStat retVal = null;
    if (fsInfo != null) {
      retVal = new FaStat();
                      
      // Local shares, local paths and remote shares all use the relative path as fsId; any other
      // type uses the file system id. insertToDB later writes this value as SecondaryVolumeId.
      if (fsInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE || fsInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE)
        retVal.setFsId(fsInfo.getRelativePath());
      else
        if (fsInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE)
          retVal.setFsId(fsInfo.getRelativePath());
        else
          retVal.setFsId(fsInfo.getFileSystemID());
      // Stores the type as a string, because insertToDB compares it with "local_share" and
      // "local_path".
      retVal.setFsType(FileAnalysisUtils.getFSTypeString(fsInfo.getFSType()));
      retVal.setStatus(status);
      retVal.setTime(faStatTime);
      retVal.setStartTime(startTime);
      retVal.setEndTime(endTime);
      retVal.setFilesAnalyzed(filesAnalyzed);
      retVal.setDirectoriesAnalyzed(directoriesAnalyzed);
      // Target type 1 stands for a share access type, compared without case. Any other access type
      // stores the numeric file system type instead.
      if ("share".equalsIgnoreCase(fsInfo.getAccessType()))
        retVal.setTargetType(new Integer(1));
      else
        retVal.setTargetType(new Integer(fsInfo.getFSType()));
     
      m_Logger.warn(CN + " adding new FaStat");
      m_Logger.warn(CN + "    local volume info");
      m_Logger.warn(CN + "       fsId-->" + fsInfo.getFileSystemID());
      m_Logger.warn(CN + "       fsType-->" + fsInfo.getFSType());
      m_Logger.warn(CN + "       status-->" + status);
      m_Logger.warn(CN + "       startTime-->" + startTime);
      m_Logger.warn(CN + "       endTime-->" + endTime);
      m_Logger.warn(CN + "       filesAnalyzed-->" + filesAnalyzed);
      m_Logger.warn(CN + "       directoriesAnalyzed-->" + directoriesAnalyzed);
      
      // Only remote shares get a share IP and base share path. Those two fields are what send the
      // record into the remote-device branch of insertToDB.
      if (fsInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE) {
          retVal.setShareIp(fsInfo.getShareIP());
          retVal.setBaseSharePath(fsInfo.getBasePath());
          retVal.setRemoteDeviceId(fsInfo.getDeviceId());
          retVal.setAccessType(fsInfo.getAccessType());
          
          m_Logger.warn(CN + "    remote share info");
          // Only the logged fsId differs by OS: IP plus base path on Unix, the file system id
          // otherwise.
          if (OSUtils.isOSUnix())
            m_Logger.warn(CN + "       fsId-->" + fsInfo.getShareIP() + fsInfo.getBasePath());
          else
            m_Logger.warn(CN + "       fsId-->" + fsInfo.getFileSystemID());
          m_Logger.warn(CN + "       shareInfo.AbsSharePath-->" + fsInfo.getAbsolutePath());
          m_Logger.warn(CN + "       shareInfo.BaseShareName-->" + fsInfo.getName());
          m_Logger.warn(CN + "       shareInfo.BaseSharePath-->" + fsInfo.getBasePath());
          m_Logger.warn(CN + "       shareInfo.RelSharePath-->" + fsInfo.getRelativePath());
          m_Logger.warn(CN + "       shareInfo.ShareIp-->" + fsInfo.getShareIP());
          m_Logger.warn(CN + "       shareInfo.DeviceId-->" + fsInfo.getDeviceId());
          m_Logger.warn(CN + "       shareInfo.AccessType-->" + fsInfo.getAccessType());
      }
      else if (fsInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE || fsInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE)
        retVal.setBaseSharePath(fsInfo.getName());
      // The record is appended even though the caller also receives it, so calling addFaStat on
      // the returned value would add it twice.
      addFaStat(retVal);
    }
    return retVal;
  }

  
  /*
   * delete all previous entries written by the device performing the fa
   */
  private final void deletePrevEntries(Integer deviceIdPerformingFa) throws SQLException {
    String logPrefix = "FaStatBean.deletePrevEntries(): ";
    String queryString = null;
    DataManager dataMgr = DataManager.getInstance();
    DataConnection dt = null;
    try {
      dt = dataMgr.getConnection();
      queryString = "DELETE FROM ent_fa_stats" + 
                    " WHERE " + "DeviceIdPerformingFa" + " = " + 
                    deviceIdPerformingFa;
      m_Logger.info("   " + logPrefix + "query-->" + queryString);
      dt.executeUpdate(queryString);
    } catch (SQLException sqle) {
      m_Logger.error(CN + " caught sqlException (" + sqle.getMessage() + ")", sqle);
      throw sqle;
    }
    finally {
      dataMgr.releaseConnection(dt);
    }
  }
  
  @Override
  public final void persist() {
    super.persist();
    this.faStats.clear();
  }

  public final boolean isRemoveOldData() {
    return removeOldData;
  }

  public final void setRemoveOldData(boolean b) {
    this.removeOldData = b;
  }
}
