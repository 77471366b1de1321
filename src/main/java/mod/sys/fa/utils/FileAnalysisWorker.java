/*
 * Runs a background loop that polls the shared AnalyzerJobsQueue every two seconds, matches the
 * queued file system identifier against the file systems held by the OSFileAnalysis instance, and
 * analyses that file system through a new FileAnalyzerManager. The loop stops once the number of
 * completed analyses equals the number of file systems, or when either worker is interrupted. If
 * any analysis ran, each rule-to-bean entry is sent to the rules module and the incremental
 * encoder map is written through the overhead persistor. stop and getThread act on the thread only
 * after startAnalysisWorker has created it.
 */
package mod.sys.fa.utils;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.kernel.Module;
import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.os.OSUtils;

import data.sys.fa.FaModuleConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mod.sys.fa.OSFileAnalysis;
import mod.sys.fa.analyzers.FileAnalyzerManager;
import mod.sys.fa.data.AnalyzerJobsQueue;
import mod.sys.fa.data.FAOverheadInfo;
import mod.sys.fa.data.FileAnalysisConfigInfo;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.data.IncrementalEncoderInfo;

import org.apache.log4j.Logger;

/*
 * Worker thread that wakes up every 2 seconds to check 
 * for any file analysis jobs, if any executes them.
 */
public class FileAnalysisWorker implements FaModuleConstants, Runnable
{
	private static String 			CLASS_NAME_PREFIX = "FileAnalysisWorker : ";
	private Logger					m_Logger = Logger.getLogger(FileAnalysisWorker.class.getName());;
	private OSFileAnalysis			m_OsFaInstance = null;	
	private Thread					m_ThreadRef;
	private FileAnalyzerManager 	m_CurrentFileAnalyzerManager = null;; 
	private FileAnalysisConfigInfo	m_FAConfigInfo = null;
	private Map						m_RuleToBeansMap = new HashMap();	
	private boolean 				m_Halt = false;
	
	/*
	 * Constructor for Worker thread, which initializes the OS FA instance.
	 */
	public FileAnalysisWorker(OSFileAnalysis osFaInstance)
	{
		m_OsFaInstance = osFaInstance;
	}
	
	/*
	 * Initializes and Starts the worker thread.
	 */
	public void startAnalysisWorker()
	{
		m_ThreadRef = new Thread(this, "FileAnalysisWorker_" + System.currentTimeMillis());
		m_ThreadRef.start();
		m_Logger.info(CLASS_NAME_PREFIX + "Started FileAnalysisWorker thread (" + m_ThreadRef.getName() +").");		
	}
	
	/**
	 * Run implementation for Worker thread. Wakes up every 2 seconds; if jobs exist it starts execution.
	 */
	@Override
	public void run()
	{		
		// Counts completed analyses. Each manager receives the current value as its ID (0, 1, 2,
		// …), and the count is compared with the file system count to end the loop.
		int fileAnalyzerManagerID = 0;
		// Read once before the loop. Its size decides when the worker halts.
		Vector listOfFileSystems = m_OsFaInstance.getListOfFileSystems();
		try
		{
			while(!m_OsFaInstance.getFaStopped() && !m_Halt)
			{
				/*
				 * Gets the list of jobs from the Queue.
				 * If no jobs exist, wakes up after 2 seconds, 
				 * else starts executing the analysis jobs. 
				 */ 				
				List listOfJobs = AnalyzerJobsQueue.getAnalyzerJobsList();
				if(listOfJobs != null && !listOfJobs.isEmpty())
				{				
					// Do file analysis only if some thing is there in queue.
					try
					{
						// The job is removed only at the end of this block, after a successful,
						// uninterrupted analysis. A failed or interrupted job therefore stays in
						// the queue.
						String fileSystemId = AnalyzerJobsQueue.getFirstJobFromQueue();			
						FileSystemInfo fsInfo = null;	
						for(Iterator fsIter = listOfFileSystems.iterator(); fsIter.hasNext();)
						{
							FileSystemInfo tmpFsInfo = (FileSystemInfo)fsIter.next();
							// Remote shares on Unix are keyed by share IP followed by the
							// lowercased relative path. Local shares and paths are keyed by
							// relative path alone, and every other type by its file system ID. All
							// comparisons ignore case.
							if(tmpFsInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE && OSUtils.isOSUnix())
							{
								if(fileSystemId.equalsIgnoreCase(tmpFsInfo.getShareIP() + tmpFsInfo.getRelativePath().toLowerCase()))
								{
									fsInfo = tmpFsInfo;
									break;
								}								
							}
							else if(tmpFsInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE || tmpFsInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE)
							{
								if(fileSystemId.equalsIgnoreCase(tmpFsInfo.getRelativePath()))
								{
									fsInfo = tmpFsInfo;
									break;
								}
							}
							else
							{
							if(fileSystemId.equalsIgnoreCase(tmpFsInfo.getFileSystemID()))
							{
								fsInfo = tmpFsInfo;
								break;
							}
						}
						}
						// Rebuilt with the same key rules as the match above. It names the file
						// system in the logs and in the data file handling below.
						String fsName = "";
						
						if(fsInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE && OSUtils.isOSUnix())
						{
							fsName = fsInfo.getShareIP() + fsInfo.getRelativePath().toLowerCase();
						}
						else if(fsInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE || fsInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE)
						{
							fsName = fsInfo.getRelativePath();
						}
						else
						{
						fsName = fsInfo.getFileSystemID().toLowerCase();
						}
		
						m_Logger.info(CLASS_NAME_PREFIX + " Analysing is about to perform on file system ID -> " + fsName);	
						// Initializing Incremental Encoder Info
						IncrementalEncoderInfo incEncInfo = new IncrementalEncoderInfo();													
						// Runs before the analysis, keyed by the same fsName.
						incEncInfo.renameAndDeleteOldDataFiles(fsName, m_OsFaInstance);
						m_Logger.info(CLASS_NAME_PREFIX + " Analysing is in started for file system ID -> " + fsName);
						
						/*
						 * Creates FileAnalyzerManager instance.
						 * calls file analysis for the file system.
						 * */
						m_FAConfigInfo = m_OsFaInstance.getFAConfigInfo();												

						// The config is fetched again for every job, so each analysis uses
						// whatever config the OSFileAnalysis instance holds at that moment.
						m_CurrentFileAnalyzerManager = new FileAnalyzerManager (fsInfo, m_FAConfigInfo, false, fileAnalyzerManagerID);
						m_OsFaInstance.performAnalysisOnFileSystem(fsInfo, m_CurrentFileAnalyzerManager, false);					
						// Reached only if performAnalysisOnFileSystem returns normally.
						m_CurrentFileAnalyzerManager.createFaStat("Completed", new Long(System.currentTimeMillis()));
						fileAnalyzerManagerID++;					
						// With the reference cleared here, the finally block closes caches only
						// when an exception left a manager set.
						m_CurrentFileAnalyzerManager = null;
					
						m_Logger.info(CLASS_NAME_PREFIX + " Analysing is completed to file system ID -> " + fsName);
						// Checked before removeJobFromQueue, so an interrupted job is not dropped
						// from the queue.
						if(Thread.currentThread().isInterrupted())
						{
							throw new InterruptedException();
						}																
						AnalyzerJobsQueue.removeJobFromQueue();
						m_Logger.debug(CLASS_NAME_PREFIX + " AnalyzerJobsQueue.getAnalyzerJobsList() is : " + AnalyzerJobsQueue.getAnalyzerJobsList());					
					}
					finally
					{
						// Release all the caches
						if ( m_CurrentFileAnalyzerManager != null )
							m_CurrentFileAnalyzerManager.closeAllCaches();
						m_Logger.info("Cleared all caches successfully ");
					}
				}
				// Also evaluated when the queue is empty. The loop still sleeps once more before
				// the while condition sees m_Halt.
				if(fileAnalyzerManagerID==listOfFileSystems.size())
				{
					m_Halt = true;
				}
				// Sleep for two seconds
				Thread.sleep(2 * 1000);
				// Covers both the flag set by the other worker and this thread's own interrupt
				// status. Thread.sleep also throws if interrupted while sleeping.
				if(m_OsFaInstance.getIsAnyThreadInterrupted() || Thread.currentThread().isInterrupted())
					throw new InterruptedException();					
			}
		    
			// Sending final bean to RULES
			if(fileAnalyzerManagerID != 0)
			{

				m_Logger.info(CLASS_NAME_PREFIX + "Dispatching FA results to rules module and Rule To Beans Map size is : " + m_OsFaInstance.getRuleToBeansMap());
				// Each entry becomes one EvaluationResult with result true and the bean under key
				// "bean". A failed dispatch is logged and the remaining entries are still sent.
				Iterator it = m_OsFaInstance.getRuleToBeansMap().entrySet().iterator();
				Map.Entry entry = null;
				while(it.hasNext())
				{
					EvaluationResult eResult = new EvaluationResult();
					entry = (Map.Entry)it.next();
					String ruleId = (String)entry.getKey();
					String value = (String)entry.getValue();
					eResult.setResult(true);
					eResult.put("bean", value);
					try
				    {
						dispatchToRulesModule(ruleId, eResult);
				    }
					catch(Exception e)
				    {
				    	m_Logger.error(CLASS_NAME_PREFIX + "Unable to dispatch FA results to rules Module. Details-->", e);
				    }
				}
				// Serialize FAOverheadInfo object.
				Map osFaIncEncMap = m_OsFaInstance.getIncEncInfoMap();
				DataPersistor tmpFAOverheadInfoDP = OSFileAnalysis.getOverheadFileObject();
				// Holds the persistor's lock while deleting and rewriting, so the file contains
				// only this run's data. notifyAll wakes threads waiting on the persistor. The
				// inner lock keeps the map unchanged during serialization.
				synchronized(tmpFAOverheadInfoDP)
				{
					tmpFAOverheadInfoDP.delete();	
					synchronized(osFaIncEncMap)
					{
						tmpFAOverheadInfoDP.write(new FAOverheadInfo(osFaIncEncMap));					
					}
					tmpFAOverheadInfoDP.notifyAll();
					tmpFAOverheadInfoDP.close();
				}					
				// Checked after persisting, so the overhead data is written even if an interrupt
				// arrived during dispatch.
				if(Thread.currentThread().isInterrupted())
				{
					throw new InterruptedException();
				}
				// Old incremental encoder files are deleted only when isOTFEnabled returns false.
				if(!m_OsFaInstance.isOTFEnabled())
				{					
					m_OsFaInstance.deleteOldIncEncFiles();
				}
				// Logging into log file...
				m_Logger.info(CLASS_NAME_PREFIX + " File Analysis is completed,waiting for next schedule of FA");				
			}
		}
		// Thread interrupted
		catch (InterruptedException e)
		{
			// Raises the shared flag so the other worker stops, records terminated stats, and
			// restores the interrupt status that catching InterruptedException cleared.
			Thread currThread = Thread.currentThread();
			// interrupting other thread to stop execution, before giving total stop call
			m_OsFaInstance.setAnotherThreadInterrupted(true);
	    	m_OsFaInstance.writeTerminatedFAStats();
			currThread.interrupt();
			m_Logger.error(CLASS_NAME_PREFIX + currThread.getName() + " interrupted ", e);			
		}
		// Any other exception.
		catch (Exception e)
		{
			m_Logger.error(CLASS_NAME_PREFIX + "Exception occured : ", e);
			// interrupting other thread to stop execution, before giving total stop call
			m_OsFaInstance.setAnotherThreadInterrupted(true);
			// Unlike the interrupt path, no terminated stats are written here. The exception is
			// passed to Module.redirectException.
			Module.redirectException(e);			
		}		
	}
	
	/*
	 * Stops the file analysis worker thread.
	 */
	public void stop()
	{
		// Does nothing before startAnalysisWorker. Otherwise the interrupt makes sleep throw or
		// trips one of the isInterrupted checks in run.
		if(m_ThreadRef != null)
		{
			m_ThreadRef.interrupt();
		}
	}
	
	private void dispatchToRulesModule(String ruleIdent, EvaluationResult eRetData)
    throws Exception
    {
        // The rules module receives a two-element Vector: the rule ID, then the result.
        Vector vRetVal = new Vector();
        vRetVal.add(ruleIdent);
        vRetVal.add(eRetData);
        Module.execute("mod.adm.rules.Rules.putevalresult", vRetVal);
    }
	
	public Thread getThread()
	{
		return m_ThreadRef;
	}
}
