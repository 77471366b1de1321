/*
 * Runs the per-entry analysis for the single file system given at construction. Each path is
 * lower-cased, and directory paths get a trailing separator. The path is then compared with the
 * file system's root: other entries are counted and passed to the wrapped FileAnalyzer, while the
 * root only sets up directory analysis. Running counts trigger progress snapshots, saved through
 * FaStatBean, and a periodic interrupt check. After analysis, writeResultsToXml asks the analyzer
 * to write its results and merges the analyzer's rule-to-bean-file map into a map kept by this
 * object.
 */
package mod.sys.fa.analyzers;

import data.sys.fa.FaModuleConstants;
import data.sys.fa.FaStat;
import data.sys.fa.FaStatBean;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mod.sys.fa.data.FileAnalysisConfigInfo;
import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.data.IncrementalEncoderInfo;
import mod.sys.fa.dirstats.data.DirStatsRulesStore;
import mod.sys.fa.utils.GenericCache;

import org.apache.log4j.Logger;

public class FileAnalyzerManager implements FaModuleConstants {

  private static final String CLASS_NAME_PREFIX = "FileAnalyzerManager: ";
  /**
   * Interval, counted in analyzed entries, at which progress is saved while any user, file-type or
   * user-file-type cache reports page-file entries.
   */
  private static int RUNNING_FILE_COUNT_MOD_VAL_PAGEFILE = 2500;
  private Logger m_Logger;
  private FileSystemInfo m_FileSystemInfo;
  private FileAnalysisConfigInfo m_FaConfigInfo;
  private FileAnalyzer m_FileAnalyzer;
  /**
   * Root id, lower-cased and always ending in File.separator, so it matches a directory path
   * normalized the same way in analyzeFile.
   */
  private String m_RootFileSystemIDForComparison;
  private boolean m_RulesOnlyAnalysis;
  private long m_RunningFileCount;
  private long m_RunningDirCount;
  // Maps a condition identifier to a comma separated list of bean ids
  private Map m_RuleToBeansMap;
  // Determines whether dir. analysis & statistics are captured
  private boolean m_DirAnalysisEnabled = false;

  /**
   * The FileAnalyzer gets the same configuration, id and rules-only flag as this object. Directory
   * analysis is switched on here only when DirStatsRulesStore holds at least one rule, and
   * setM_DirAnalysisEnabled can change it later.
   */
  public FileAnalyzerManager(FileSystemInfo fileSystemInfo,
      FileAnalysisConfigInfo faConfigInfo, boolean rulesOnlyAnalysis,
      int fileAnalyzerManagerID) {
    m_Logger = Logger.getLogger(FileAnalyzerManager.class.getName());
    m_FileSystemInfo = fileSystemInfo;
    m_FaConfigInfo = faConfigInfo;
    m_RulesOnlyAnalysis = rulesOnlyAnalysis;
    m_FileAnalyzer = new FileAnalyzer(m_FileSystemInfo, m_FaConfigInfo,
        fileAnalyzerManagerID, m_RulesOnlyAnalysis);
    m_RuleToBeansMap = new HashMap();
    String rootFileSystemID = m_FileSystemInfo.getFileSystemID();
    // For example, a root id "C:\Data" on Windows becomes "c:\data\", while "C:\Data\" is only
    // lower-cased.
    m_RootFileSystemIDForComparison = (rootFileSystemID.endsWith(File.separator)) ? rootFileSystemID
        .toLowerCase() : (rootFileSystemID + File.separator).toLowerCase();
    // Check whether Dir. Stats rules have been set up - only then perform
    // statistics
    List dirStatsRules = DirStatsRulesStore.getInstance().getDirStatsRules();
    if (dirStatsRules != null && dirStatsRules.size() > 0) {
      m_DirAnalysisEnabled = true;
    }

    m_Logger.info(CLASS_NAME_PREFIX
        + "end of currentFileAnalyzerManager constructor");
  }

  /**
   * Method analyzeFile. Analyze a file or directory to determine which
   * conditions/rules it meets.
   * 
   * @param tmpFD FileDescription of the file or directory that is to be
   *              analyzed
   */
  public void analyzeFile(FileDescription tmpFD) throws InterruptedException {

    // Lower-casing makes the root match case-insensitive. Only directories get a trailing
    // separator, so a plain file whose text equals the root without its separator never matches.
    String fileNameForComparison = tmpFD.getAbsoluteFileName().toLowerCase();
    if (tmpFD.isDirectory()) {
      if (!fileNameForComparison.endsWith(File.separator)) {
        fileNameForComparison += File.separator;
      }
    }
    // The root entry is neither counted nor passed to FileAnalyzer.
    if (!fileNameForComparison.equals(m_RootFileSystemIDForComparison)) {
      if (tmpFD.isDirectory()) {
        m_RunningDirCount++;
      } else {
        m_RunningFileCount++;
      }
      m_FileAnalyzer.analyzeFile(tmpFD);
    } else {
      // The root directory itself is not analyzed; it only sets the root
      // for directory analysis
      m_Logger.info(CLASS_NAME_PREFIX + " DA Enabled (b4 FileAnalyzer.setRootFileSystem()) = " + isDirAnalysisEnabled());
      if (isDirAnalysisEnabled()) {
        m_FileAnalyzer.setRootFileSystem(m_FileSystemInfo.getFileSystemID());
      }
    }

    // If the root arrives before any other entry, totalCount is 0 here, and 0 passes every modulo
    // test below, so a snapshot and an interrupt check happen at that point.
    long totalCount = m_RunningDirCount + m_RunningFileCount;

    // In rules-only mode the caches are not consulted and no snapshot is saved; progress is only
    // logged.
    if (!m_RulesOnlyAnalysis) {

      UserFileTypeAnalyzer userFileTypeAnalyzer = m_FileAnalyzer
          .getUserFileTypeAnalyzer();
      GenericCache userInfoCache = userFileTypeAnalyzer.getUserInfoCache();
      GenericCache fileTypeInfoCache = userFileTypeAnalyzer
          .getFileTypeInfoCache();

      // Persist statistical data every
      // RUNNING_FILE_COUNT_MOD_VAL_PAGEFILE entries while a page file is in use
      boolean doStats = false;
      // All three tests use the same modulo check, so together they mean that some page file is in
      // use and the count is a multiple of 2500. For example, 7500 entries with a paging file-type
      // cache give a snapshot, while 7501 do not. Otherwise the coarser RUNNING_FILE_COUNT_MOD_VAL
      // interval applies.
      if ((userInfoCache.getNumPageFileEntries() > 0 && (totalCount % RUNNING_FILE_COUNT_MOD_VAL_PAGEFILE == 0))
          || (fileTypeInfoCache.getNumPageFileEntries() > 0 && (totalCount % RUNNING_FILE_COUNT_MOD_VAL_PAGEFILE == 0))
          || (userFileTypeAnalyzer.getUserFileTypePageFileEntries() > 0 && ((totalCount % RUNNING_FILE_COUNT_MOD_VAL_PAGEFILE == 0)))) {
        // Use pagefile
        m_Logger.warn(CLASS_NAME_PREFIX + "Have analyzed " + totalCount
            + " file and/or directory entries - using page file");
        doStats = true;
      } else if (totalCount % RUNNING_FILE_COUNT_MOD_VAL == 0) {
        m_Logger.warn(CLASS_NAME_PREFIX + "Have analyzed " + totalCount
            + " file and/or directory entries.");
        doStats = true;
      }

      if (doStats) {
        createFaStat("In progress - Analyzing", null);
      }
    } else {

      // Log progress every 10000 entries when in on-the-fly mode
      if (totalCount % RUNNING_FILE_COUNT_MOD_VAL == 0) {
        m_Logger.warn(CLASS_NAME_PREFIX + "OTF Have analyzed " + totalCount
            + " file and/or directory entries.");
      }

    }
    
    // The interrupt flag is read only at multiples of INTERRUPT_REQUEST_CHK_FILE_COUNT_MOD_VAL, so
    // entries analyzed after an interrupt keep going until the next multiple. isInterrupted does
    // not clear the flag.
    if (totalCount % INTERRUPT_REQUEST_CHK_FILE_COUNT_MOD_VAL == 0) {
      if (Thread.currentThread().isInterrupted()) {
        // Stop when the thread has been interrupted
        throw new InterruptedException();
      }
    }

  }

  /**
   * Builds and saves a status record holding the current file and directory counts. endTime is
   * null for in-progress snapshots. Cache statistics come from whichever analyzers exist, and a
   * missing analyzer leaves its caches null in the setCacheStats call.
   */
  @SuppressWarnings("unchecked")
  public final void createFaStat(String status, Long endTime) {

    FaStatBean faStatBean = new FaStatBean();
    FaStat faStat = faStatBean.createFaStat(m_FileSystemInfo, null, null,
        endTime, status, new Long(m_RunningFileCount), new Long(
            m_RunningDirCount));
    if (m_FileAnalyzer != null) {

      UserFileTypeAnalyzer userFileTypeAnalyzer = m_FileAnalyzer
          .getUserFileTypeAnalyzer();

      GenericCache userInfoCache = null;
      GenericCache fileTypeInfoCache = null;
      GenericCache dirStatsInfoCache = null;
      GenericCache dirToIndexCache = null;
      GenericCache indexToDirCache = null;
      GenericCache parentDirsInfoCache = null;

      if (userFileTypeAnalyzer != null) {
        userInfoCache = userFileTypeAnalyzer.getUserInfoCache();
        fileTypeInfoCache = userFileTypeAnalyzer.getFileTypeInfoCache();
      }

      DirStatsAnalyzer dirStatsAnalyzer = m_FileAnalyzer.getDirStatsAnalyzer();
      m_Logger.info(CLASS_NAME_PREFIX + "dirStatsAnalyzer:" + dirStatsAnalyzer);
      if (dirStatsAnalyzer != null) {
        dirStatsInfoCache = dirStatsAnalyzer.getDirStatsInfoCache();
        dirToIndexCache = dirStatsAnalyzer.getDirToIndexCache();
        indexToDirCache = dirStatsAnalyzer.getIndexToDirCache();
        parentDirsInfoCache = dirStatsAnalyzer.getParentDirsInfoCache();
        // This log line reads counts from dirStatsInfoCache, so a non-null dirStatsAnalyzer has to
        // supply a non-null cache.
        m_Logger.info(CLASS_NAME_PREFIX + "dirStatsInfoCache:"
            + dirStatsInfoCache.getNumFreeEntries() + ":"
            + dirStatsInfoCache.getNumOccupiedEntries() + ":"
            + dirStatsInfoCache.getNumPageFileEntries());
      }

      faStatBean.setCacheStats(faStat, userInfoCache, userFileTypeAnalyzer,
          fileTypeInfoCache, dirStatsInfoCache, dirToIndexCache,
          indexToDirCache, parentDirsInfoCache);

    } else {

      faStatBean.setCacheStats(faStat, null, null, null, null, null, null, null);

    }
    faStatBean.setRemoveOldData(false);

    // Saving happens after the cache statistics are set, so the stored record includes them.
    faStatBean.persist();

  }

  /**
   * Each call merges the analyzer's current map again, so calling this twice appends the same bean
   * ids to each rule a second time.
   */
  public void writeResultsToXml(long fileSystemIncEncRunningTimeInMs, long midNightTime,
      IncrementalEncoderInfo incEncInfo) {

    m_FileAnalyzer.writeResultsToXml(fileSystemIncEncRunningTimeInMs, midNightTime, incEncInfo);
    // Get the ruleIDString to Bean map from FileAnalyzer
    Map ruleToBean = m_FileAnalyzer.getRuleToBeanFileMap();
    m_Logger.warn(CLASS_NAME_PREFIX + "Rule to Bean File map = "
        + ruleToBean.toString());
    addToRulesToBeanMap(ruleToBean);

  }

  /**
   * For a key that is already present, the new value is appended after a comma, so "b1" and then
   * "b2" give "b1,b2". Null keys are skipped and a null map is ignored. Values are cast to String
   * when appended, so they must be Strings.
   */
  private void addToRulesToBeanMap(Map ruleToBean) {

    if (ruleToBean != null) {
      Set set = ruleToBean.entrySet();

      // Get an iterator
      Iterator it = set.iterator();
      // Set entry
      Map.Entry entry = null;
      String condIdent = null;
      String value = null;
      while (it.hasNext()) {
        entry = (Map.Entry) it.next();
        condIdent = (String) entry.getKey();
        if (condIdent != null) {
          if (m_RuleToBeansMap.containsKey(condIdent)) {
            value = (String) m_RuleToBeansMap.get(condIdent);
            value += ("," + (String) entry.getValue());
            m_RuleToBeansMap.put(condIdent, value);
          } else {
            m_RuleToBeansMap.put(condIdent, entry.getValue());
          }
        }
      }
    }
  }

  /**
   * @return map
   */
  public Map getRulesToBeanMap() {
    // Returns the map held by this object, so later calls to writeResultsToXml keep changing what
    // the caller sees.
    return m_RuleToBeansMap;
  }

  /**
   * Gets the runningFileCount.
   * 
   * @return long
   */
  public final long getRunningFileCount() {
    return m_RunningFileCount;
  }

  public boolean isDirAnalysisEnabled() {
    return m_DirAnalysisEnabled;
  }

  public void setM_DirAnalysisEnabled(boolean dirAnalysisEnabled) {
    m_DirAnalysisEnabled = dirAnalysisEnabled;
  }

  public long getRunningDirCount() {
    return m_RunningDirCount;
  }

  /**
   * Delegates to FileAnalyzer, which owns every cache read in createFaStat.
   */
  public void closeAllCaches() {
    if (m_FileAnalyzer != null) {
      m_FileAnalyzer.closeAllCaches();
    }
  }
}
