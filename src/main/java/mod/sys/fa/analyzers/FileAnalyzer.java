/*
 * Coordinates analysis of one file system scan. The constructor builds the age and user/file-type
 * analyzers unless the run is rules-only, turns on directory statistics when the shared store
 * holds any dir-stats rules, and loads the configured rules engines and this file system's file
 * action restrictions. analyzeFile is called for each scanned entry and times itself;
 * writeResultsToXml runs after the scan to emit every active analyzer's output and fill the
 * rule-to-bean-file map; closeAllCaches releases the analyzers' caches.
 */
package mod.sys.fa.analyzers;

import data.sys.fa.FaModuleConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.sys.fa.data.FileActionRestrictionInfo;
import mod.sys.fa.data.FileAnalysisConfigInfo;
import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.data.IncrementalEncoderInfo;
import mod.sys.fa.dirstats.DirStatsRulesEngine;
import mod.sys.fa.dirstats.data.DirStatsRulesStore;
import mod.sys.fa.rule.FileAnalysisRulesEngine;
import mod.sys.fa.utils.FATrapUtils;
import mod.sys.fa.utils.FileAnalysisRules;

import org.apache.log4j.Logger;

/**
 * FileAnalyzer is the central location for file analysis.
 * UserFileTypeAnalyzer and FileAgeCatAnalyzer do most of the heavy lifting,
 * FileAnalyzer provides a unified interface to deal with those two objects.
 *
 * There is a one to one relationship between this object and a given file
 * analysis task.
 */
public class FileAnalyzer
    implements FaModuleConstants
{

    /**
     * Constants
     */
    private static final String CLASS_NAME_PREFIX = "FileAnalyzer: ";

    private Logger m_Logger = Logger.getLogger(FileAnalyzer.class.getName());

    // This is the file system info we are analyzing.
    private FileSystemInfo m_FileSysInfo;
    // Major components of this class
    private UserFileTypeAnalyzer m_UserFileTypeAnalyzer;
    private FileAgeCatAnalyzer m_FileAgeCatAnalyzer;
    private DirStatsAnalyzer m_DirStatsAnalyzer;
    // Configuration information about file analysis tasks
    private FileAnalysisConfigInfo m_FaConfigInfo;
    // This keeps track of what analyzers are active
    private List m_RulesEngines;

    /**
     * Null when the configuration lists no restrictions for this file system; it is handed
     * unchanged to each rules engine's writeXML.
     */
    private List m_FileActionRestrictions;
    // Only runs the rules engines and skips the other analyzers
    private boolean m_RulesOnlyAnalysis;
    // Total running times for the central analysis functions
    private long m_FaStartTimeInMs;
    /**
     * Sum of the wall-clock time spent inside analyzeFile across all entries, passed to the
     * user/file-type output alongside the total scan duration.
     */
    private long m_AnalyzeFileRunningTimeInMs;
    /**
     * Maps a condition identifier to its bean file prefix; dir-stats engines are stored first and
     * rules engines after, so a rules engine with the same identifier overwrites the dir-stats
     * entry.
     */
    private Map m_RuleToBeanFileMap;
    // boolean indicating whether any files were found
    private boolean m_AtLeastOneFileFound;
    // Even if the Directory Analysis is not enabled, we want to show the file age/count.
    // So, for such a case, the DA will not be enabled, but the FileAgeCat will be enabled
    // Also the DA memorycaches, etc won't be enabled.
    private boolean m_DirAnalysisEnabled;

    /**
     * In rules-only mode the user/file-type and age analyzers stay null, so every later use of
     * them checks m_RulesOnlyAnalysis first.
     */
    public FileAnalyzer(FileSystemInfo fileSysInfo, FileAnalysisConfigInfo faConfigInfo,
                        int fileAnalyzerManagerID, boolean rulesOnlyAnalysis)
    {
        m_DirAnalysisEnabled = false;
        m_FileSysInfo = fileSysInfo;
        m_FaConfigInfo = faConfigInfo;
        // Taken at construction, this is the base for the scan duration and each engine's initial
        // start time, and the fallback scan start at write time.
        m_FaStartTimeInMs = System.currentTimeMillis();
        m_AnalyzeFileRunningTimeInMs = 0;
        m_RulesOnlyAnalysis = rulesOnlyAnalysis;
        if (!m_RulesOnlyAnalysis)
        {
            m_UserFileTypeAnalyzer = new UserFileTypeAnalyzer(fileAnalyzerManagerID,
                                                              m_FaConfigInfo.getUserInfoCacheMaxNumEntries(),
                                                              m_FaConfigInfo.getFileTypeInfoCacheMaxNumEntries(),
                                                              m_FaConfigInfo.getFileTypeExtCacheMaxNumEntries(),
                                                              m_FaConfigInfo.getUserFileTypeCacheMaxNumEntries(),
                                                              m_FaConfigInfo.getXmlFlushRate(),
                                                              m_FaConfigInfo.getDpFlushRate());
            m_FileAgeCatAnalyzer = new FileAgeCatAnalyzer(m_FaConfigInfo.getFileAgeCategories(),
                                                          m_FaConfigInfo.getXmlFlushRate());
        }

        List dirStatsRules = DirStatsRulesStore.getInstance().getDirStatsRules();
        // Directory analysis depends only on whether any dir-stats rules exist, not on rules-only
        // mode; the dir-stats analyzer is created only when this flag is true here.
        if (dirStatsRules != null && dirStatsRules.size() > 0)
            m_DirAnalysisEnabled = true;

        m_Logger.info(CLASS_NAME_PREFIX+" DA Enabled (b4 instantiating DirStatsAnalyzer = "+isDirAnalysisEnabled());

        if (isDirAnalysisEnabled())
        {
            m_DirStatsAnalyzer = new DirStatsAnalyzer(fileAnalyzerManagerID,
                    m_FaConfigInfo.getDirStatsInfoCacheMaxNumEntries(), m_FaConfigInfo.getDirsInfoCacheMaxNumEntries(),
                    m_FaConfigInfo.getXmlFlushRate(), m_FaConfigInfo.getDpFlushRate(), m_FaStartTimeInMs);
        }
        // Each engine gets the construction time as its start time now; writeResultsToXml resets
        // it before writing.
        m_RulesEngines = new FileAnalysisRules().getConfiguredRules();

        m_Logger.info("\t File Action Restrictions for File System - "+fileSysInfo.getFileSystemID()+":");
        m_FileActionRestrictions = m_FaConfigInfo.getFileActionRestrictionForFs(fileSysInfo);
        if (m_FileActionRestrictions != null)
        {
            int size = m_FileActionRestrictions.size();
            for (int i = 0; i < size; i++)
            {
                FileActionRestrictionInfo far = (FileActionRestrictionInfo)m_FileActionRestrictions.get(i);
                m_Logger.info("\t\t "+far.getDisplayString());
            }
        }
        else
        {
            m_Logger.info(CLASS_NAME_PREFIX+"No File Action permissions for this FileSystem");
        }

        for (int x=0; x<m_RulesEngines.size(); x++)
        {
            FileAnalysisRulesEngine fare = (FileAnalysisRulesEngine)m_RulesEngines.get(x);
            fare.setStartTime(m_FaStartTimeInMs);
        }

        m_RuleToBeanFileMap = new HashMap();
    }

    /**
     * Directories go to the age and dir-stats analyzers only; other entries also go to the
     * user/file-type analyzer and the rules engines and mark that at least one file was seen.
     */
    public void analyzeFile(FileDescription tmpFD)
    {
        long startTime = System.currentTimeMillis();
        // Do age analysis
        if (!m_RulesOnlyAnalysis)
            m_FileAgeCatAnalyzer.analyzeFile(tmpFD);
        if (isDirAnalysisEnabled())
             m_DirStatsAnalyzer.analyzeFile(tmpFD);

        if (!(tmpFD.isDirectory()))
        {
            m_AtLeastOneFileFound = true;
            // UserFileType
            if (!m_RulesOnlyAnalysis)
                m_UserFileTypeAnalyzer.analyzeFile(tmpFD);
            // All of the rules engine
            for (int ruleIndex = 0; ruleIndex < m_RulesEngines.size(); ruleIndex++)
            {
                FileAnalysisRulesEngine fare = (FileAnalysisRulesEngine)m_RulesEngines.get(ruleIndex);
                // Equivalent to: every engine in a full run, only new rules engines in a
                // rules-only run; writeResultsToXml applies the same filter.
                if (!m_RulesOnlyAnalysis || (m_RulesOnlyAnalysis && fare.isNewRulesEngine()))
                    fare.isValid(tmpFD);

            }
        }
        // Add the time spent in this call to the running total
        long endTime = System.currentTimeMillis();
        m_AnalyzeFileRunningTimeInMs += endTime - startTime;
    }

    /**
     * Call once after every analyzeFile call, since totals, the files-found flag and the bean-file
     * map are read or filled here.
     */
    public void writeResultsToXml(long incEncRunningTimeInMs, long midnightTime, IncrementalEncoderInfo incEncInfo)
    {
        long endTimeInMS = System.currentTimeMillis();
        long startTimeInMS = m_FaStartTimeInMs;
        // A non-zero scan start from the incremental encoder replaces the construction time as the
        // start reported to dir-stats and rules engines; the scan duration below still uses the
        // construction time.
        if (incEncInfo.getScanStartTime() != 0)
            startTimeInMS = incEncInfo.getScanStartTime();

        // 3: file share
        if (!m_AtLeastOneFileFound && (m_FileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE))
        {
            m_Logger.error(CLASS_NAME_PREFIX+"No files were found for share path -> "
                           +m_FileSysInfo.getRelativePath()+" with IP address -> "
                           +m_FileSysInfo.getShareIP());
            m_Logger.error(CLASS_NAME_PREFIX+"A share access error trap will be sent.");
            m_Logger.info("m_FileSysInfo.getDeviceId() is : "+m_FileSysInfo.getDeviceId());

            FATrapUtils.sendFAShareAccessErrorTrap(
                m_FileSysInfo.getShareIP(),
                m_FileSysInfo.getRelativePath(),
                "No files found for this share, check permissions.",
                m_FileSysInfo.getDeviceId());

        }

        // only print these analyzers if there isn't a rulesOnly analysis
        if (!m_RulesOnlyAnalysis)
        {
            long faDurationInMs = endTimeInMS - m_FaStartTimeInMs;
            m_UserFileTypeAnalyzer.writeResultsToXml(m_FileSysInfo, midnightTime, faDurationInMs,
                                                     m_AnalyzeFileRunningTimeInMs,
                                                     incEncRunningTimeInMs);
            // The midnight time becomes the age output's time attribute, not the scan start.
            m_FileAgeCatAnalyzer.writeResultsToXml(m_FileSysInfo, midnightTime);
        }

        m_Logger.debug(CLASS_NAME_PREFIX+" DA Enabled (b4 writeResults to XML) = "+isDirAnalysisEnabled());

        if (isDirAnalysisEnabled())
        {
            // Returns the dir-stats rules engines so their bean file prefixes can be recorded;
            // engines with a null prefix are left out of the map.
            List dirStatsRulesEngines = m_DirStatsAnalyzer.writeResultsToXml(m_FileSysInfo, endTimeInMS, startTimeInMS, m_RulesOnlyAnalysis);
            for(int x=0; x<dirStatsRulesEngines.size(); x++)
            {
                DirStatsRulesEngine dare = (DirStatsRulesEngine)dirStatsRulesEngines.get(x);
                String beanFileDA = dare.getBeanFilePrefix();
                if (beanFileDA != null)
                    m_RuleToBeanFileMap.put(dare.getCondIdent(), beanFileDA);
            }
        }

        for(int x=0; x<m_RulesEngines.size(); x++)
        {
            FileAnalysisRulesEngine fare = (FileAnalysisRulesEngine)m_RulesEngines.get(x);
            if (!m_RulesOnlyAnalysis || (m_RulesOnlyAnalysis && fare.isNewRulesEngine()))
            {
                // Rules engines report from midnight when a midnight time is given, for example a
                // scan started at 09:00 with a non-zero midnight time reports from that midnight
                // to now; otherwise from the scan start chosen above.
                if (midnightTime != 0)
                    fare.setStartTime(midnightTime);
                else
                    fare.setStartTime(startTimeInMS);
                fare.setEndTime(endTimeInMS);
                fare.writeXML(m_FileSysInfo, m_FileActionRestrictions, m_RulesOnlyAnalysis);
                String beanFile = fare.getBeanFilePrefix();
                if (beanFile != null)
                    m_RuleToBeanFileMap.put(fare.getCondIdent(), beanFile);
            }
        }
    }

    public Map getRuleToBeanFileMap()
    {
        return m_RuleToBeanFileMap;
    }

    final UserFileTypeAnalyzer getUserFileTypeAnalyzer()
    {
        return m_UserFileTypeAnalyzer;
    }

    /**
     * Needs directory analysis to have been enabled at construction, because only then does the
     * dir-stats analyzer exist.
     */
    public void setRootFileSystem(String rootFileSystem)
    {
        m_DirStatsAnalyzer.setRootFileSystem(rootFileSystem);
    }

    final DirStatsAnalyzer getDirStatsAnalyzer()
    {
        return m_DirStatsAnalyzer;
    }

    public boolean isDirAnalysisEnabled()
    {
        return m_DirAnalysisEnabled;
    }

    /**
     * Changes only the flag that analyzeFile, writeResultsToXml and closeAllCaches consult; it
     * neither creates nor removes the dir-stats analyzer.
     */
    public void setM_DirAnalysisEnabled(boolean dirAnalysisEnabled)
    {
        m_DirAnalysisEnabled = dirAnalysisEnabled;
    }

    /**
     * Either analyzer may be absent, as in rules-only runs or when directory analysis is off, so
     * each close is guarded.
     */
    public void closeAllCaches()
    {
        if (m_UserFileTypeAnalyzer != null)
        {
            m_UserFileTypeAnalyzer.closeUserFileTypeCaches();
        }
        if (m_DirAnalysisEnabled)
        {
            if (m_DirStatsAnalyzer != null)
            {
                m_DirStatsAnalyzer.closeDirStatsCaches();
            }
        }
    }

}
