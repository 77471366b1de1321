/*
 * Holds the outcome of one file-analysis run as a mutable bean. It records status, start, end and
 * elapsed time, the target's identifiers and share path, and counts of files and directories
 * analyzed. For each cache it also keeps used and free figures plus a page-file entry count.
 * Setters store whatever they receive and getters return it unchanged; nothing is computed,
 * validated or kept consistent between fields. Every field is a boxed type that starts as null, so
 * readers must handle null before unboxing.
 */
package data.sys.fa;

/**
 * No constructor is declared, so the implicit no-argument one yields an instance with every field
 * null; callers fill it through setters in any order.
 */
public class FaStat {

  private String status;  
  /**
   * time is stored independently of the other two. Nothing here keeps it equal to endTime minus
   * startTime or checks that endTime is not earlier than startTime.
   */
  private Long startTime;
  private Long endTime;
  private Long time;

  private String fsId;
  private String fsType;

  private String shareIp;
  private String remoteDeviceId;
  private String accessType;
  
  private String baseSharePath;
  
  /**
   * Using Long rather than long lets an unset counter be null, which is distinct from zero.
   * Unboxing a null value into long throws NullPointerException.
   */
  private Long filesAnalyzed;
  private Long directoriesAnalyzed;
  /**
   * Each cache gets the same trio of used, free and page-file-entry values. Nothing here checks
   * that they are non-negative or that used plus free stays constant.
   */
  private Long userInfoCacheUsed;
  private Long userInfoCacheFree;
  private Long userInfoPageFileEntries;
  private Long dirStatsCacheUsed;
  private Long dirStatsCacheFree;
  private Long dirStatsPageFileEntries;
  private Long dirToIndexCacheUsed;
  private Long dirToIndexCacheFree;
  private Long dirToIndexPageFileEntries; 
  private Long indexToDirCacheUsed;
  private Long indexToDirCacheFree;
  private Long indexToDirPageFileEntries;
  private Long parentDirsInfoCacheUsed;
  private Long parentDirsInfoCacheFree;
  private Long parentDirsInfoPageFileEntries;

  /**
   * There is one name field alongside one set of user-file-type cache figures, so a record carries
   * those figures for one user name at a time.
   */
  private String userFileTypeCacheUserName;
  private Long userFileTypeCacheUsed;
  private Long userFileTypeCacheFree;
  private Long userFileTypePageFileEntries;

  private Long fileTypeCacheUsed;
  private Long fileTypeCacheFree;
  private Long fileTypePageFileEntries;
  private Integer targetType; //FS, Shares, etc

  /**
   * Accessors from here through the directoriesAnalyzed pair are final and cannot be overridden by
   * a subclass. The cache, device, access-type and target-type accessors from getDirStatsCacheUsed
   * onward are not final.
   */
  public final String getBaseSharePath() {
    return baseSharePath;
  }

  public final void setBaseSharePath(String baseSharePath) {
    this.baseSharePath = baseSharePath;
  }

  public final Long getEndTime() {
    return endTime;
  }

  public final void setEndTime(Long endTime) {
    this.endTime = endTime;
  }

  public final String getFsId() {
    return fsId;
  }

  public final void setFsId(String fsId) {
    this.fsId = fsId;
  }

  public final String getFsType() {
    return fsType;
  }

  public final void setFsType(String fsType) {
    this.fsType = fsType;
  }

  public final String getShareIp() {
    return shareIp;
  }

  public final void setShareIp(String shareIp) {
    this.shareIp = shareIp;
  }

  public final Long getStartTime() {
    return startTime;
  }

  public final void setStartTime(Long startTime) {
    this.startTime = startTime;
  }

  public final String getStatus() {
    return status;
  }

  public final void setStatus(String status) {
    this.status = status;
  }

  /**
   * Returns the elapsed value exactly as set; it is never recomputed from the start and end times.
   */
  public final Long getTime() {
    return time;
  }

  public final void setTime(Long time) {
    this.time = time;
  }

  public final Long getFileTypeCacheFree() {
    return fileTypeCacheFree;
  }

  public final void setFileTypeCacheFree(Long fileTypeCacheFree) {
    this.fileTypeCacheFree = fileTypeCacheFree;
  }

  public final Long getFileTypeCacheUsed() {
    return fileTypeCacheUsed;
  }

  public final void setFileTypeCacheUsed(Long fileTypeCacheUsed) {
    this.fileTypeCacheUsed = fileTypeCacheUsed;
  }

  public final Long getFileTypePageFileEntries() {
    return fileTypePageFileEntries;
  }

  public final void setFileTypePageFileEntries(Long fileTypePageFileEntries) {
    this.fileTypePageFileEntries = fileTypePageFileEntries;
  }

  public final Long getUserFileTypeCacheFree() {
    return userFileTypeCacheFree;
  }

  public final void setUserFileTypeCacheFree(Long userFileTypeCacheFree) {
    this.userFileTypeCacheFree = userFileTypeCacheFree;
  }

  public final Long getUserFileTypeCacheUsed() {
    return userFileTypeCacheUsed;
  }

  public final void setUserFileTypeCacheUsed(Long userFileTypeCacheUsed) {
    this.userFileTypeCacheUsed = userFileTypeCacheUsed;
  }

  public final Long getUserFileTypePageFileEntries() {
    return userFileTypePageFileEntries;
  }

  public final void setUserFileTypePageFileEntries(Long userFileTypePageFileEntries) {
    this.userFileTypePageFileEntries = userFileTypePageFileEntries;
  }

  public final Long getUserInfoCacheFree() {
    return userInfoCacheFree;
  }

  public final void setUserInfoCacheFree(Long userInfoCacheFree) {
    this.userInfoCacheFree = userInfoCacheFree;
  }

  public final Long getUserInfoCacheUsed() {
    return userInfoCacheUsed;
  }

  public final void setUserInfoCacheUsed(Long userInfoCacheUsed) {
    this.userInfoCacheUsed = userInfoCacheUsed;
  }

  public final Long getUserInfoPageFileEntries() {
    return userInfoPageFileEntries;
  }

  public final void setUserInfoPageFileEntries(Long userInfoPageFileEntries) {
    this.userInfoPageFileEntries = userInfoPageFileEntries;
  }

  public final String getUserFileTypeCacheUserName() {
    return userFileTypeCacheUserName;
  }

  public final void setUserFileTypeCacheUserName(String userFileTypeCacheUserName) {
    this.userFileTypeCacheUserName = userFileTypeCacheUserName;
  }

  public final Long getFilesAnalyzed() {
    return filesAnalyzed;
  }

  public final void setFilesAnalyzed(Long filesAnalyzed) {
    this.filesAnalyzed = filesAnalyzed;
  }

  public final Long getDirectoriesAnalyzed() {
    return directoriesAnalyzed;
  }

  public final void setDirectoriesAnalyzed(Long directoriesAnalyzed) {
    this.directoriesAnalyzed = directoriesAnalyzed;
  }

  /**
   * From here on the accessors are non-final, so a subclass may override them, unlike the final
   * ones above.
   */
  public Long getDirStatsCacheUsed() {
    return dirStatsCacheUsed;
  }

  public void setDirStatsCacheUsed(Long dirStatsCacheUsed) {
    this.dirStatsCacheUsed = dirStatsCacheUsed;
  }

  public Long getDirStatsCacheFree() {
    return dirStatsCacheFree;
  }

  public void setDirStatsCacheFree(Long dirStatsCacheFree) {
    this.dirStatsCacheFree = dirStatsCacheFree;
  }

  public Long getDirStatsPageFileEntries() {
    return dirStatsPageFileEntries;
  }

  public void setDirStatsPageFileEntries(Long dirStatsPageFileEntries) {
    this.dirStatsPageFileEntries = dirStatsPageFileEntries;
  }
  
  /**
   * Directory-to-index and index-to-dir figures are tracked as separate fields, so nothing makes
   * the two directions agree.
   */
  public Long getDirToIndexCacheUsed() {
	return dirToIndexCacheUsed;
  }

  public void setDirToIndexCacheUsed(Long dirToIndexCacheUsed) {
	this.dirToIndexCacheUsed = dirToIndexCacheUsed;
  }

  public Long getDirToIndexCacheFree() {
	return dirToIndexCacheFree;
  }

  public void setDirToIndexCacheFree(Long dirToIndexCacheFree) {
	this.dirToIndexCacheFree = dirToIndexCacheFree;  
  }

  public Long getDirToIndexPageFileEntries() {
    return dirToIndexPageFileEntries;
  }

  public void setDirToIndexPageFileEntries(Long dirToIndexPageFileEntries) {
    this.dirToIndexPageFileEntries = dirToIndexPageFileEntries;
  }

  public Long getIndexToDirCacheUsed() {
	return indexToDirCacheUsed;
  }
  
  public void setIndexToDirCacheUsed(Long indexToDirCacheUsed) {
	this.indexToDirCacheUsed = indexToDirCacheUsed;
  }
  
  public Long getIndexToDirCacheFree() {
	return indexToDirCacheFree;
  }
  
  public void setIndexToDirCacheFree(Long indexToDirCacheFree) {
	this.indexToDirCacheFree = indexToDirCacheFree;
  }
  
  public Long getIndexToDirPageFileEntries() {
	return indexToDirPageFileEntries;
  }
  
  public void setIndexToDirPageFileEntries(Long indexToDirPageFileEntries) {
    this.indexToDirPageFileEntries = indexToDirPageFileEntries;
  }

  public Long getParentDirsInfoCacheUsed() {
	return parentDirsInfoCacheUsed;
  }
  
  public void setParentDirsInfoCacheUsed(Long parentDirsInfoCacheUsed) {
	this.parentDirsInfoCacheUsed = parentDirsInfoCacheUsed;
  }
  
  public Long getParentDirsInfoCacheFree() {
	return parentDirsInfoCacheFree;
  }
  
  public void setParentDirsInfoCacheFree(Long parentDirsInfoCacheFree) {
	this.parentDirsInfoCacheFree = parentDirsInfoCacheFree;
  }
  
  public Long getParentDirsInfoPageFileEntries() {
    return parentDirsInfoPageFileEntries;
  }

  public void setParentDirsInfoPageFileEntries(Long parentDirsInfoPageFileEntries) {
    this.parentDirsInfoPageFileEntries = parentDirsInfoPageFileEntries;
  }
  
  public String getRemoteDeviceId() {
    return remoteDeviceId;
  }
  
  public void setRemoteDeviceId(String remoteDeviceId) {
    this.remoteDeviceId = remoteDeviceId;
  }

  public String getAccessType() {
    return accessType;
  }
  
  public void setAccessType(String accessType) {
    this.accessType = accessType;
  }

  /**
   * May return null. Unboxing it to int or switching on it throws NullPointerException in that
   * case.
   */
  public Integer getTargetType() {
	return targetType;
  }
  
  /**
   * Accepts any Integer, null included; no check limits it to a particular set of type codes.
   */
  public void setTargetType(Integer targetType) {
	this.targetType = targetType;
  }
}
