/*
 * Runs a one-off background thread that loads a batch of rule definitions into the file and
 * directory rule stores and, if any rule is flagged as new, starts an on-the-fly file analysis
 * over the known file systems. startOnTheFlyWorker sets the running flag and runs run() on a fresh
 * thread. run() reads the file-system list from the OSFileAnalysis instance, calls
 * populateFAStore, and refreshes incremental-encoder overhead entries. It then rebuilds the
 * file-system list if it was empty, and only after that calls startOnTheFly. stopOnTheFlyFAWorker
 * only clears the flag that continueRunning() returns.
 */
package mod.sys.fa.utils;

import com.tektools.agent.policy.Query;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import mod.sys.fa.FARulesStore;
import mod.sys.fa.OSFileAnalysis;
import mod.sys.fa.data.FileRuleInfo;
import mod.sys.fa.data.IncrementalEncoderInfo;
import mod.sys.fa.dirstats.data.DirStatsRulesStore;
import mod.sys.fa.rule.FileAnalysisRulesEngine;

import org.apache.log4j.Logger;

public class OnTheFlyFAWorker implements Runnable 
{
    /**
     * Prefix put in front of most log messages so this worker's entries can be told apart in the
     * shared log.
     */
    private static final String CLASS_NAME_PREFIX = "OnTheFlyFAWorker: ";
    
    /* Constants used for new rules definitions. */
    private static final String RULE_ID = "ruleId";
    /**
     * Presence of this key marks an old-type file rule, whose whole definition is one string;
     * directory rules also take their definition from it.
     */
    private static final String RULE = "rule";
    private static final String RULE_TYPE = "type";
    private static final String RULE_TYPE_FILE = "file";
    private static final String RULE_TYPE_DIRECTORY = "directory";
    /**
     * Only an action value equal to this sets bFileAction to true; any other value, or no value at
     * all, gives false.
     */
    private static final String RULE_ACTION_PENDING_FLAG = "1";
    /**
     * The public keys can be used by other classes to read the same fields from rule queries.
     */
    public static final String RULE_FILE_PATH_REGEX = "filePathRegex";
    private static final String RULE_FILEOWNERS = "FileOwners";
    public static final String RULE_FILETYPES = "FileTypes";
    private static final String RULE_FILE_COUNT = "fileCount";
    private static final String RULE_LIMIT_TYPE = "limitType";
    public static final String RULE_MIN_SIZE = "minSize";
    public static final String RULE_MAX_SIZE = "maxSize";
    public static final String RULE_MIN_ACCESSED_AGE = "minAccessedAge";
    public static final String RULE_MAX_ACCESSED_AGE = "maxAccessedAge";
    public static final String RULE_MIN_MODIFIED_AGE = "minModifiedAge";
    public static final String RULE_MAX_MODIFIED_AGE = "maxModifiedAge";
    public static final String RULE_MIN_CREATED_AGE = "minCreatedAge";
    public static final String RULE_MAX_CREATED_AGE = "maxCreatedAge";
    
    private Logger m_Logger      = Logger.getLogger(OnTheFlyFAWorker.class.getName());
    
    private OSFileAnalysis m_OsFaInstance = null;
    /**
     * Raw list whose elements are cast to Query in populateFAStore; null or empty means no rule is
     * loaded and no analysis runs.
     */
    private List m_NewFARules = null;
    /**
     * Set only by startOnTheFlyWorker; run() and stopOnTheFlyFAWorker read its name, so both
     * expect the worker to have been started through that method.
     */
    private Thread m_ThreadRef;
    /**
     * Set true on start and false on stop; this class only reports it through continueRunning().
     */
    private boolean m_ContinueRunning;
    
    /**
     * Only stores the analysis instance and the rule list; no thread exists until
     * startOnTheFlyWorker is called.
     */
    public OnTheFlyFAWorker(OSFileAnalysis osFaInstance, List newFARules)
    {
        this.m_OsFaInstance = osFaInstance;
        this.m_NewFARules = newFARules;
    }
    
    /**
     * The thread name ends with the current time in milliseconds, so workers started at different
     * moments get distinct names.
     */
    public void startOnTheFlyWorker()
    {
        m_ContinueRunning = true;
        // Use run() method of this instance of this object to control the thread, 
        // i.e. start it.
        m_ThreadRef = new Thread(this, "OnTheFlyFAWorker_" + System.currentTimeMillis());
        m_ThreadRef.start();
        m_Logger.warn(CLASS_NAME_PREFIX + "Started temporary OnTheFlyFAWorker thread (" 
                + m_ThreadRef.getName() + ").");
    }
    
    /**
     * Performs one pass and ends. Every exception is caught and logged, so the completion message
     * at the end is always written.
     */
    public void run()
    {
        try
        {
            // Read before the rule stores change; an empty list is rebuilt further down, after the
            // stores are populated.
            Vector osFaListOfFileSystems = m_OsFaInstance.getListOfFileSystems();
            
            // First populate the FARulesStore
            boolean newRulesDetected = populateFAStore(m_NewFARules);
            
            IncrementalEncoderInfo incEncInfo = new IncrementalEncoderInfo();
            // Overhead entries are refreshed on every run, even when no rule is new and no
            // analysis follows.
            incEncInfo.updateOverheadEntries(m_OsFaInstance);
            
            /* First of all check if the list of file systems is empty. If list is empty then, call 
             * buildFileSystemInfoList() to populate list. If not check if there is a need to do FA. 
             */
            if (osFaListOfFileSystems.isEmpty())
                osFaListOfFileSystems = m_OsFaInstance.buildFileSystemInfoList();
            
            // Analysis depends only on a rule flagged new by its Query; a batch of already known
            // rules still reloads the stores but triggers nothing.
            if (newRulesDetected)
            {
                if (!osFaListOfFileSystems.isEmpty())
                {
                    m_Logger.info(CLASS_NAME_PREFIX + "At least one new rule detected, OTF FA will be performed, if inc-enc files are available.");
                    // startOnTheFly runs on this worker thread; if the interrupt flag is set when
                    // it returns, that is turned into InterruptedException so the handler below
                    // logs it.
                    m_OsFaInstance.startOnTheFly(osFaListOfFileSystems);
                    
                    if (Thread.currentThread().isInterrupted())
                        throw new InterruptedException();
                }
                else
                {
                    m_Logger.warn(CLASS_NAME_PREFIX + " : No file systems found to perform OTF");
                }
            }
            else
            {
                m_Logger.info(CLASS_NAME_PREFIX + "No new rules were detected, no OTF FA will be performed.");
            }
            
        }
        catch (InterruptedException e)
        {
            Thread currThread = Thread.currentThread(); 
            // Re-asserts the interrupt status so it is not lost once the exception has been
            // handled.
            currThread.interrupt();
            m_Logger.error(CLASS_NAME_PREFIX + currThread.getName() + " interrupted ", e);
        }
        catch (Exception e)
        {
            // Any other failure, such as one from the file-system lookup or from startOnTheFly, is
            // logged, and the thread still finishes normally.
            m_Logger.error(CLASS_NAME_PREFIX + " : Exception is : ", e);
        }
        
        m_Logger.warn(CLASS_NAME_PREFIX + "Temporary OnTheFlyFAWorker thread (" + m_ThreadRef.getName() + ") ran to completion.");
    }
    
    public void stopOnTheFlyFAWorker()
    {
        m_Logger.warn(CLASS_NAME_PREFIX + "A request has been made to stop the OTF worker -> " + m_ThreadRef.getName());
        m_ContinueRunning = false;
    }
    
    public boolean continueRunning()
    {
        return m_ContinueRunning;
    }
    
    /**
     * Populates the FARulesStore and the DirStatsRulesStore with the given 
     * rule definitions.
     * 
     * @param newFARules
     * @return true if at least one of the rules is new
     */
    private boolean populateFAStore(List newFARules)
    {
        boolean retNewRulesDetected = false;
        boolean bFileAction = false;
        boolean bOldTypeFileRule = false;
        
        // With a null or empty list both stores are left untouched and false is returned, so run()
        // starts no analysis.
        if (newFARules != null && !newFARules.isEmpty())
        {
            // Both stores are refreshed once per batch, before any rule from it is added.
            FARulesStore.getInstance().refresh();
            DirStatsRulesStore.getInstance().refresh();
            
            Iterator nfarIter = newFARules.iterator();
            while (nfarIter.hasNext())
            {
                // Each rule has its own try. A malformed definition, such as a numeric field that
                // is missing or not a number, makes parseInt or parseLong throw. That rule is then
                // logged and skipped while the remaining rules are still loaded.
                try
                {
                    Query qDef = (Query)nfarIter.next();
                    
                    // A rule value marks an old type file rule
                    String newRule = qDef.getValue(RULE);
                    if (newRule != null)
                        bOldTypeFileRule = true;
                    else
                        bOldTypeFileRule = false;
                    
                    // Get rule type, default to file type
                    String newRuleType = RULE_TYPE_FILE;
                    // A missing type defaults to file; a type that is neither file nor directory
                    // adds nothing, but its new flag still counts below.
                    String tempRuleType = qDef.getValue(RULE_TYPE);
                    if (tempRuleType != null)
                        newRuleType = tempRuleType;
                    
                    String faAction = qDef.getValue("action");
                    if (RULE_ACTION_PENDING_FLAG.equals(faAction))
                        bFileAction = true; 
                    else
                        bFileAction = false;
                    
                    /* identifier to associate rule with a condition. The identifier should uniquely identify a rule from a specific condition */
                    String condIdent = qDef.getValue("ident");
                    
                    // Old-type rules go in as one rule string; the others are built field by field
                    // from their separate keys.
                    if (RULE_TYPE_FILE.equals(newRuleType))
                    {
                        if (bOldTypeFileRule)
                        {
                            m_Logger.info("Rule " + newRule + " is added to the FARulesStore.");
                            FARulesStore.getInstance().add(new FileRuleInfo(newRule, qDef.getIsNew(), bFileAction, condIdent));
                        }
                        else
                        {
                            // All numeric fields are required: a rule lacking, say, maxCreatedAge
                            // throws before its FileRuleInfo is built, so nothing of it is added.
                            int ruleId = Integer.parseInt(qDef.getValue(RULE_ID));
                            String limitType = qDef.getValue(RULE_LIMIT_TYPE);
                            String filePathRegex = qDef.getValue(RULE_FILE_PATH_REGEX);
                            String fileTypes = qDef.getValue(RULE_FILETYPES);
                            String fileOwners = qDef.getValue(RULE_FILEOWNERS);
                            int fileCount = Integer.parseInt(qDef.getValue(RULE_FILE_COUNT));
                            long minSize = Long.parseLong(qDef.getValue(RULE_MIN_SIZE));
                            long maxSize = Long.parseLong(qDef.getValue(RULE_MAX_SIZE));
                            long minAccessedAge = Long.parseLong(qDef.getValue(RULE_MIN_ACCESSED_AGE));
                            long maxAccessedAge = Long.parseLong(qDef.getValue(RULE_MAX_ACCESSED_AGE));
                            long minModifiedAge = Long.parseLong(qDef.getValue(RULE_MIN_MODIFIED_AGE));
                            long maxModifiedAge = Long.parseLong(qDef.getValue(RULE_MAX_MODIFIED_AGE));
                            long minCreatedAge = Long.parseLong(qDef.getValue(RULE_MIN_CREATED_AGE));
                            long maxCreatedAge = Long.parseLong(qDef.getValue(RULE_MAX_CREATED_AGE));
                            
                            FileRuleInfo faRule = new FileRuleInfo(ruleId,
                                    fileCount, limitType, minSize, minAccessedAge, minModifiedAge,
                                    maxSize, maxAccessedAge, maxModifiedAge,
                                    filePathRegex, fileTypes, fileOwners, qDef.getIsNew(), bFileAction, condIdent, minCreatedAge, maxCreatedAge);
                            
                            FARulesStore.getInstance().add(faRule);
                        }
                    }
                    else if (RULE_TYPE_DIRECTORY.equals(newRuleType))
                    {
                        // Directory rules are added from the rule string alone; the per-field keys
                        // are not read for them.
                        m_Logger.info("Rule " + newRule + " is added to the DirStatsRulesStore.");
                        DirStatsRulesStore.getInstance().add(newRule, qDef.getIsNew(), bFileAction, condIdent);
                    }
                    
                    // Reached only when the rule was handled without an exception, so a rule that
                    // fails does not count. One true flag keeps the result true: flags false,
                    // true, false give true.
                    retNewRulesDetected |= qDef.getIsNew();
                }
                catch (Exception e)
                {
                    m_Logger.error("OnTheFlyFAWorker: Unable to add rule to FARulesStore:", e);
                }
            }
            // Just for debugging purposes, print FARulesStore after it's been updated with new rules
            m_Logger.info(CLASS_NAME_PREFIX + "Rule IDs AFTER new rules have been added:");
            FileAnalysisRules tmpRules = new FileAnalysisRules();
            List tmpRulesEngines = tmpRules.getConfiguredRules();
            for(int index = 0; index < tmpRulesEngines.size(); index++)
            {
                // Each configured engine is cast to FileAnalysisRulesEngine just to log its ID.
                FileAnalysisRulesEngine fare = (FileAnalysisRulesEngine)tmpRulesEngines.get(index);
                m_Logger.info(CLASS_NAME_PREFIX + "Rule ID -> " + fare.getId());
            }
        }
        
        return retNewRulesDetected;
    }
}
