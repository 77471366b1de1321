package mod.sys.fa.utils;

import com.tektools.kernel.Module;

import data.sys.fa.FaModuleConstants;

import mod.sys.fa.OSFileAnalysis;

import org.apache.log4j.Logger;

/**
 * Runs file system scanning on its own thread. On failure it flags the other worker to stop.
 */
public class FileScanWorker  implements Runnable, FaModuleConstants
{
	private OSFileAnalysis 					m_OsFaInstance 		= null;
	private Thread							m_ThreadRef 		= null;
	private Logger							m_Logger			= Logger.getLogger(FileScanWorker.class.getName());
	private String							CLASS_NAME_PREFIX 	= "FileScanWorker : ";
	
	/*
	 * Constructor for Worker thread, which initializes the OS FA instance.
	 */	
	public FileScanWorker(OSFileAnalysis osFaInstance)
	{
		this.m_OsFaInstance = osFaInstance;
	}
	
	/*
	 * Initializes and Starts the worker thread.
	 */
	public void startScanWorker()
	{
		m_ThreadRef = new Thread(this, "FileScanWorker_" + System.currentTimeMillis());
		m_ThreadRef.start();
		m_Logger.warn(CLASS_NAME_PREFIX + "Started FileScanWorker thread (" + m_ThreadRef.getName() +").");		
	}
	
	/*
	 * Run implementation for Worker thread.
	 */
	@Override
	public void run()
	{
		try
		{
			m_OsFaInstance.startFileSystemsFA();			
		}
		// Thread interrupted
		catch (InterruptedException e)
		{
			Thread currThread = Thread.currentThread();
			// Restores the interrupt flag the catch cleared, then signals the other thread.
			currThread.interrupt();
			m_Logger.error(CLASS_NAME_PREFIX + currThread.getName() + " interrupted ", e);
			
			// interrupting other thread to stop execution, before giving total stop call
			m_OsFaInstance.setAnotherThreadInterrupted(true);
			m_OsFaInstance.writeTerminatedFAStats();	    	
		}
		// Any other exception.
		catch (Exception e)
		{
			m_Logger.error(CLASS_NAME_PREFIX + "Exception occured : ", e);
			// interrupting other thread to stop execution, before giving total stop call
			m_OsFaInstance.setAnotherThreadInterrupted(true);
			Module.redirectException(e);			
		}
	}

	/*
	 * Stops the file scan worker thread.
	 */
	public void stop()
	{
		// Only interrupts. The thread stops once startFileSystemsFA notices and throws.
		if(m_ThreadRef != null)
		{
			m_ThreadRef.interrupt();
		}
	}
	
	public Thread getThread()
	{
		return m_ThreadRef;
	}
}
