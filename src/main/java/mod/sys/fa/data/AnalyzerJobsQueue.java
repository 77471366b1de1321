package mod.sys.fa.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 
 *   This is a "synchronized" queue that stores File Systems (by their IDs) waiting to be analyzed
 * by the Analyzer. 
 */
public class AnalyzerJobsQueue
{
	/**
	 *  Stores the list of file system's ids (Strings), that were updated (by the Collector) and wait 
	 *  to be analyzed by the Analyzer. 
	 */
	public static List  m_QueueOfJobs = Collections.synchronizedList(new ArrayList());
	/**
	 *  Add a new File System id (newFileSystemID) to Analyzer's Jobs Queue (m_QueueOfJobs).
	 */
	public static void addJobToQueue(String newFileSystemID)
	{
		synchronized(m_QueueOfJobs){
			// Appending at index size() keeps FIFO order, since the first job is always read and
			// removed at index 0.
			m_QueueOfJobs.add(m_QueueOfJobs.size(), newFileSystemID);
			// Wakes every thread waiting on this list's monitor so it can recheck the queue after
			// the change.
			m_QueueOfJobs.notifyAll();
		}
	}
	/**
	 *  Remove the first File System id in the Analyzer's Jobs Queue (m_QueueOfJobs). 
	 */
	public static void removeJobFromQueue()
	{
		synchronized(m_QueueOfJobs){
			// Also throws IndexOutOfBoundsException when the queue is empty.
			m_QueueOfJobs.remove(0);
			m_QueueOfJobs.notifyAll();
		}
	}
	/**
	 *  Get the first File System id in the Analyzer's Jobs Queue (m_QueueOfJobs). 
	 */
	public static String getFirstJobFromQueue( )
	{
		String firstJob = null;
		synchronized(m_QueueOfJobs){
			// Throws IndexOutOfBoundsException on an empty queue, so callers must check for a job
			// before asking for one.
			firstJob = (String)m_QueueOfJobs.get(0);
		}
		return firstJob;
	}
	/**
	 * Returns a copy of the current queue of available Jobs.
	 * @return a copy of the current queue of available Jobs (Strings).
	 */
	public static List getAnalyzerJobsList()
	{
		List jobsList = null;		
		synchronized(m_QueueOfJobs){
			
			// The copy is built under the lock, so it reflects one consistent state of the queue.
			jobsList = new ArrayList();
			for( int i=0; i<m_QueueOfJobs.size(); ++i){
				jobsList.add(i, (String)m_QueueOfJobs.get(i)); 	
			}
		}

		return jobsList;
	}// End getAnalyzerJobsList()
}
// End class
