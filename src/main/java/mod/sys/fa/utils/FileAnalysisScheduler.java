package mod.sys.fa.utils;

import com.tektools.kernel.Module;
import com.tektools.utils.TimeConversions;
import com.tektools.utils.ValidInvalidPattern;

import data.sys.fa.FaModuleConstants;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mod.sys.fa.OSFileAnalysis;

import org.apache.log4j.Logger;

/**
 * Schedules file analysis runs daily or weekly and starts the scan and
 * analysis workers at each scheduled time.
 */
public class FileAnalysisScheduler implements Runnable, FaModuleConstants, FileFilter {

	/** The class file name prefix for use in log files */
	private static final String CLASS_NAME_PREFIX = "FileAnalysisScheduler: ";

	/** For the Logger */
	private Logger m_Logger = Logger.getLogger(FileAnalysisScheduler.class
			.getName());

	/** The OSFileAnalysis instance */
	private OSFileAnalysis m_OsFaInstance = null;

	/** The scheduler's thread */
	private Thread m_ThreadRef;

	/** The "\.dat$" pattern */
	private Pattern m_DatFileNamePattern;
	
	/** should we continue running? */
	private volatile boolean m_ContinueRunning;

	/** The day of the week, in which to run FA, if Run FA is set to weekly */
	private String m_FaDayOfWeek;

	/** The FA start hour */
	private int m_FaStartHour;

	/** The FA start minute */
	private int m_FaStartMin;

	/** true if the schedule is daily, false if weekly */
	private boolean m_DailyFrequency;
	
	/** The FileAnalysisScheduler's run frequency is either daily or weekly */
	private String m_FaFrequency = null;

	/** FA Worker for performing analysis work */
	private FileAnalysisWorker m_FileAnalysisWorker = null;

	/** FA Worker for performing Scan work */
	private FileScanWorker m_FileScanWorker = null;

	/**
	 * FileAnalysisScheduler is the constructor for FileAnalysisScheduler
	 * class
	 * 
	 * @param faStartHour
	 *            The FA start hour
	 * @param faStartMin
	 *            The FA start minute
	 * @param faFrequency
	 *            FileAnalysis's Frequency
	 * @param osFaInstance
	 *            The instance of OSFileAnalysis
	 */
	public FileAnalysisScheduler(OSFileAnalysis osFaInstance, int faStartHour,
			int faStartMin, String faFrequency) {
		//set the m_OsFaInstance
		m_OsFaInstance = osFaInstance;
		//set the start hour, start min and frequency 
		m_FaStartHour = faStartHour;
		m_FaStartMin = faStartMin;
		m_FaFrequency = faFrequency;
		
		m_ContinueRunning = true;
		
		//
		// determine whether it is daily
		//
		if(m_FaFrequency.equalsIgnoreCase("Daily")){
			// The comparison ignores case. Any value other than "daily" is taken as a day name. A
			// null frequency throws here.
			m_DailyFrequency = true;
		}else{
			m_DailyFrequency = false;
			//obtain the day of the week as int from the string
			int dayOfWeekAsInt = TimeConversions.getDayOfWeekAsInt(m_FaFrequency);
			//obtain the string again, from that int
			m_FaDayOfWeek = TimeConversions.getDayOfWeekAsString(dayOfWeekAsInt);
		}

		//
		// Obtain and set the "\.dat$" pattern
		//
		m_DatFileNamePattern = ValidInvalidPattern.createPattern("\\.dat$");
		
	}

	/**
	 * Will return a true or a false depending on whether the name of the
	 * file/folder matches "\.dat$"
	 * 
	 * @param pathname The current file 
	 * @return Return whether a file name is acceptable 
	 */
	public boolean accept(File pathname) {

		//the return value
		boolean retBool = false;
		
		//If the pathname is null, then just ignore the file
		if (pathname != null) {
			
			//if the file name matches the "\.dat$" pattern, then perform FA on it
			Matcher matcher = m_DatFileNamePattern.matcher(pathname.getName());
			// find() with the end anchor accepts names that end in ".dat", wherever else the text
			// appears.
			retBool = matcher.find();
			
		}

		return retBool;

	} // End "accept" method
	

	/**
	 * Start up the file analysis scheduler thread.
	 */
	public void startFileAnalysisScheduler(){

		// The flag is reset so that a scheduler stopped earlier can be started again on a new
		// thread.
		m_ContinueRunning = true;

		//create a thread instance for 'this' object, and give it a name
		m_ThreadRef = new Thread(this, "FileAnalysisScheduler_" + System.currentTimeMillis());
		//start the thread
		m_ThreadRef.start();
		
		m_Logger.warn(CLASS_NAME_PREFIX + "Started FileAnalysisScheduler thread (" + m_ThreadRef.getName() +").");

	} // End "startFileAnalysisScheduler" method

	/**
	 * The 'run' method of the FileAnalysisScheduler object's thread
	 */
	public void run(){
		
		//stores the time to sleep... i.e, time from now until the specified date
		long timeToSleepInMs = 0L;

		//the while loop controlling whether the thread continues running 
		while (m_ContinueRunning) {
			
			//
			// Compute the time to sleep 
			//
			// based on both the daily or weekly scheduling
			//
			//should the scheduling be daily?
			long nextTimeInMs = 0L;
			// The next slot is recomputed on every pass from the current time. A run that lasts
			// past a slot therefore skips it rather than starting late.
			if(m_DailyFrequency){
				nextTimeInMs = TimeConversions.getNextTimeInMs(-1, -1, -1, -1, m_FaStartHour, m_FaStartMin, 0, 0, "daily");
				// If the computed time is already past, the value is negative and Thread.sleep
				// throws IllegalArgumentException. The generic catch below handles that, and the
				// loop recomputes.
				timeToSleepInMs = nextTimeInMs - System.currentTimeMillis();
				m_Logger.warn(CLASS_NAME_PREFIX + "getNextTime (daily frequency) for FA -> " + new Date(nextTimeInMs));
			}else{	//the scheduling is weekly
				
				//obtain the day of week as an integer, since TimeConversions needs it as an integer
				m_Logger.info("TimeConversions.getDayOfWeekAsInt(m_FaDayOfWeek) is : " + TimeConversions.getDayOfWeekAsInt(m_FaDayOfWeek));
				nextTimeInMs = TimeConversions.getNextTimeInMs(-1, -1, TimeConversions.getDayOfWeekAsInt(m_FaDayOfWeek), -1, m_FaStartHour, m_FaStartMin, 0, 0, "weekly");
				timeToSleepInMs = nextTimeInMs - System.currentTimeMillis();
				m_Logger.warn(CLASS_NAME_PREFIX + "getNextTime (weekly frequency: " + m_FaDayOfWeek + ") for FA -> " + new Date(nextTimeInMs));
			}
			
			//put the thread to sleep until timeToSleepInMs, i.e, until the next FA schedule
			try {
				
				//sleep until the next FA schedule
				Thread.sleep(timeToSleepInMs);

				//Now that we are "awake" we need to rebuild the filesystems info list
				m_OsFaInstance.setListOfFileSystems(m_OsFaInstance.buildFileSystemInfoList());
				
				//check whether there are file systems to perform FA on. If there aren't,
				//then we simply sleep for a certain time, and continue on
				if(!m_OsFaInstance.getListOfFileSystems().isEmpty()) {
					//setup and initialize the FileScanWorker and FileAnalysisWorker
					//objects, and start up the threads
					m_FileScanWorker = new FileScanWorker(m_OsFaInstance);
					m_Logger.info("ScanWorker created... ");
					m_FileScanWorker.startScanWorker();
					
					m_FileAnalysisWorker = new FileAnalysisWorker(m_OsFaInstance);
					m_Logger.info("AnalysisWorker created... ");
					m_FileAnalysisWorker.startAnalysisWorker();
	
					//wait for both workers to finish
					m_Logger.info("Joining ScanWorker");
					// Both workers must finish before the next slot is computed, so runs never
					// overlap.
					m_FileScanWorker.getThread().join();
					m_Logger.info("Joining AnalysisWorker. ");									
					m_FileAnalysisWorker.getThread().join();
					
					//if either of the threads was interrupted, then we throw a new InterruptedException. 
					if(m_OsFaInstance.getIsAnyThreadInterrupted()){
						//By doing this, we bubble the InterruptedException up to catch block below 
						throw new java.lang.InterruptedException();
					}
				}else{
					//there are no file systems found - do nothing, and just continue on
					m_Logger.info(CLASS_NAME_PREFIX + " : " + "No file systems found to perform FA");
					//sleep for 2 seconds
					Thread.sleep(2000);
					//continue with the while loop
					continue;
				}
			}//end try catch block around thread's 'sleep' attempt
			catch (InterruptedException ie) { 
				//set the m_ContinueRunning flag to false and exit
				m_ContinueRunning = false;
				m_Logger.info("Interrupted Exception ", ie);
				m_Logger.warn(CLASS_NAME_PREFIX + "InterruptedException detected: A request has been made to stop the file analysis scheduler, thread -> " + m_ThreadRef.getName());
				//restore the interrupt status of this thread
				Thread currThread = Thread.currentThread();
				// The interrupt status is restored so code that owns this thread can still see the
				// stop request.
				currThread.interrupt();
				//exit (break) out of the while loop
				break;
			}
			catch (Exception e) {
				// Any other exception is reported, and the loop goes on to the next slot instead
				// of ending.
				m_Logger.error(CLASS_NAME_PREFIX + "Exception occured : ", e);
				//redirect this to the exception catcher
				com.tektools.kernel.Module.redirectException(e);
			}
			
			
		}//end "while (m_ContinueRunning)"
	}//end run()

	/**
	 * Stops the file analysis scheduler.
	 */
	public void stopFileAnalysisScheduler(){
		// This only clears the flag. A thread waiting for its slot still wakes, does that run, and
		// then exits. Interrupting the thread stops it at once.
		this.m_ContinueRunning = false;
	}

}
