/*
 * Keeps up to a fixed number of objects in memory by key and moves the least recently used one
 * into a persistent map, opened lazily as a "page file", when a new key arrives and no slot is
 * free. A HashMap holds the in-memory entries and a LinkedList holds their keys in recency order,
 * with the most recent at the head and the eviction candidate at the tail. A miss in memory
 * removes the entry from the page file, if it is there, and puts it back in memory, which can
 * evict another entry in turn. Almost every public method throws IllegalStateException until
 * start() has been called or the object has been read back through readExternal. Serialization
 * folds the page file entries into the in-memory snapshot, so the written state needs no page file
 * to be restored.
 */
package mod.sys.fa.utils;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.Persistor;
import com.tektools.kernel.persist.PersistorMap;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class GenericCache implements Externalizable {
	private static final long serialVersionUID = 1075864773170028362L;
	
	private static final String CLASS_NAME_PREFIX = "GenericCache: ";

	private Logger m_Logger = Logger.getLogger(GenericCache.class.getName());
	
	/**
	 * Stays null until the first eviction opens it through openNewPageFile, and is null again in
	 * any instance rebuilt by readExternal.
	 */
	private PersistorMap m_PageFileMap = null;
	private String m_PageFile = null;
	private HashMap m_Cache = null;
	/**
	 * Holds the same keys as m_Cache, so its size is the occupied count; addEntry evicts from the
	 * tail.
	 */
	private LinkedList m_MRUList = null;
	private long m_MaxNumEntries;
	/**
	 * Counts down from m_MaxNumEntries as new keys arrive and then stays at zero, because from
	 * then on each new key evicts one entry instead of taking a slot.
	 */
	private long m_NumFreeEntries;
	private long m_TotalOpers;
	private long m_TotalAddOpers;
	private long m_TotalGetOpers;
	private long m_TotalHits;
	private long m_TotalMisses;
	private long m_TotalFlushes;
	/**
	 * Running means in milliseconds, updated by addEntry and getEntry from their own operation
	 * counts.
	 */
	private float m_AvgAddEntryTime;
	private float m_AvgGetEntryTime;
	/**
	 * The two swap indices and m_DpFlushRate are only set and carried through writeExternal and
	 * readExternal; nothing else here reads them.
	 */
	private int m_CurrSwapFileIndex;
	private int m_NextSwapFileIndex;
	private int m_DpFlushRate;
	private boolean m_CacheStarted;
	
	/**
	 * Externalizable deserialization calls this constructor and then readExternal; an object built
	 * this way has null collections until readExternal fills them, so calling start() on it alone
	 * leaves it unusable.
	 */
	public GenericCache()
	{
		
	}
	
	/**
	 * Creates a cache that swaps least recently used entries out to a page file.
	 * 
	 * @param 	maxNumEntries Maximum number of entries to hold in memory
	 * @param 	pageFile The name of the file that will contain the swapped out objects
	 * @param dpFlushRate The flush rate stored with the cache
	 */
	public GenericCache(long maxNumEntries, String pageFile, int dpFlushRate) {
		m_CacheStarted = false;
		m_DpFlushRate = dpFlushRate;
		// A null pageFile throws NullPointerException inside cleanPageFileName.
		m_PageFile = cleanPageFileName(pageFile);
		m_Cache = new HashMap();
		m_MRUList = new LinkedList();
		m_MaxNumEntries = maxNumEntries;
		m_NumFreeEntries = m_MaxNumEntries;
		m_TotalOpers = 0;
		m_TotalAddOpers = 0;
		m_TotalGetOpers = 0;
		m_TotalHits = 0;
		m_TotalMisses = 0;
		m_TotalFlushes = 0;
		m_AvgGetEntryTime = 0;
		m_AvgAddEntryTime = 0;
		m_CurrSwapFileIndex = 0;
		m_NextSwapFileIndex = 0;
	}
	
	/**
	 * Only sets the flag, so repeated calls are harmless and no page file is opened here.
	 */
	public synchronized void start()
	{
		if(!m_CacheStarted)
		{
			m_CacheStarted = true;
		}
	}
	
	/**
	 * Keeps the in-memory entries and counters, so a later start() resumes with them; only the
	 * page file is closed, and its reference is kept.
	 */
	public synchronized void suspend()
	{
		if(m_CacheStarted)
		{
			closePageFile();
			m_CacheStarted = false;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	/**
	 * Unlike flushEntries, this adds nothing to the flush or operation counters.
	 */
	public synchronized void stop()
	{
		if(m_CacheStarted)
		{
			m_Cache.clear();
			m_MRUList.clear();
			closePageFile();
			if(m_PageFileMap != null)
			{
				// The page map is closed first and then cleared, through the same reference that
				// stays in m_PageFileMap.
				m_PageFileMap.clear();
			}
			m_CacheStarted = false;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	public synchronized void writeExternal(ObjectOutput outStream)
		throws IOException
	{
		if(m_CacheStarted)
		{
			m_Logger.debug(CLASS_NAME_PREFIX + "writeExternal called for class " + GenericCache.class.getSimpleName() + ".");
			// Only the page file name is serialized, not the page file map, so the page file
			// entries are written with the in-memory ones, as the least recently used. The map is
			// closed before the state is written.
			HashMap cache = new HashMap(m_Cache);
			LinkedList mruList = new LinkedList(m_MRUList);
			if(m_PageFileMap != null)
			{
				Iterator pageFileIter = m_PageFileMap.entrySet().iterator();
				while(pageFileIter.hasNext())
				{
					Map.Entry pageFileEntry = (Map.Entry)pageFileIter.next();
					if(!cache.containsKey(pageFileEntry.getKey()))
					{
						cache.put(pageFileEntry.getKey(), pageFileEntry.getValue());
						mruList.addLast(pageFileEntry.getKey());
					}
				}
			}
			closePageFile();
			// The order and types of these writes must match the reads in readExternal one for
			// one, or every later field is read wrongly.
			outStream.writeInt(m_DpFlushRate);
			outStream.writeUTF(m_PageFile);
			outStream.writeObject(cache);
			outStream.writeObject(mruList);
			outStream.writeLong(m_MaxNumEntries);
			outStream.writeLong(m_NumFreeEntries);
			outStream.writeLong(m_TotalOpers);
			outStream.writeLong(m_TotalAddOpers);
			outStream.writeLong(m_TotalGetOpers);
			outStream.writeLong(m_TotalHits);
			outStream.writeLong(m_TotalMisses);
			outStream.writeLong(m_TotalFlushes);
			outStream.writeFloat(m_AvgAddEntryTime);
			outStream.writeFloat(m_AvgGetEntryTime);
			outStream.writeInt(m_CurrSwapFileIndex);
			outStream.writeInt(m_NextSwapFileIndex);
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}

	/**
	 * Not synchronized and sets m_CacheStarted itself, so the rebuilt cache works without start();
	 * former page file entries now sit in memory at the tail of the recency list, and
	 * m_PageFileMap stays null until the next eviction.
	 */
	public void readExternal(ObjectInput inStream)
		throws IOException, ClassNotFoundException
	{
		m_Logger.debug(CLASS_NAME_PREFIX + "readExternal called for class " + GenericCache.class.getSimpleName() + ".");
		m_DpFlushRate = inStream.readInt();
		m_PageFile = inStream.readUTF();
		m_Cache = (HashMap)inStream.readObject();
		m_MRUList = (LinkedList)inStream.readObject();
		m_MaxNumEntries = inStream.readLong();
		m_NumFreeEntries = inStream.readLong();
		m_TotalOpers = inStream.readLong();
		m_TotalAddOpers = inStream.readLong();
		m_TotalGetOpers = inStream.readLong();
		m_TotalHits = inStream.readLong();
		m_TotalMisses = inStream.readLong();
		m_TotalFlushes = inStream.readLong();
		m_AvgAddEntryTime = inStream.readFloat();
		m_AvgGetEntryTime = inStream.readFloat();
		m_CurrSwapFileIndex = inStream.readInt();
		m_NextSwapFileIndex = inStream.readInt();
		
		m_CacheStarted = true;
	}
	
	public synchronized void addEntry(Object key, Object entry)
	{
		if(m_CacheStarted)
		{
			long startTime = System.currentTimeMillis();
			
			// A key not yet in memory needs a slot: either a free one is taken or the tail entry
			// is evicted.
			if(m_Cache.get(key) == null)
			{
				if(m_NumFreeEntries == 0)
				{
					// With maxNumEntries of zero the list is empty here on the first add, and
					// removeLast throws NoSuchElementException.
					Object leastUsedEntryKey = m_MRUList.removeLast();
					Object leastUsedEntryValue = m_Cache.remove(leastUsedEntryKey);
					moveEntryToPageFile(leastUsedEntryKey, leastUsedEntryValue);
				}
				else
				{
					m_NumFreeEntries--;
				}
			}
			else
			{
				// Replacing an existing key takes no slot; the key is unlinked with a linear scan
				// so it can be re-added at the head below.
				m_MRUList.remove(key);
			}
			
			m_Cache.put(key, entry);
			m_MRUList.addFirst(key);
			
			// Incremental mean of all add times: with an average of 2.0 ms over 3 adds and this
			// add taking 6 ms, the result is (2.0*3 + 6) / 4 = 3.0 ms.
			m_AvgAddEntryTime = ((m_AvgAddEntryTime * m_TotalAddOpers) + (System.currentTimeMillis() - startTime)) / (float)(m_TotalAddOpers + 1);
			m_TotalOpers++;
			m_TotalAddOpers++;
		}
		else
		{
				throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	public synchronized Object getEntry(Object key)
	{
		if(m_CacheStarted)
		{
			Object retObj = null;
			long startTime = System.currentTimeMillis();
			
			retObj = m_Cache.get(key);
			if(retObj != null)
			{
				m_TotalHits++;
				// A hit only moves the key to the head of the recency order; the value is not
				// touched.
				m_MRUList.remove(key);
				m_MRUList.addFirst(key);
			}
			else
			{
				m_TotalMisses++;
				
				m_Logger.debug(CLASS_NAME_PREFIX + "Key not found in cache, must check page file. -> " + key);
				
				try
				{
					// Exceptions from the lookup or the re-add are only logged, and the method
					// then returns whatever retObj holds at that point.
					retObj = searchPageFileForKey(key);
					if(retObj != null)
					{
						m_Logger.debug(CLASS_NAME_PREFIX + "Found key in page file, adding to cache.");
						// A page-file hit leaves the page file and is put back in memory
						// through addEntry, so it also counts as an add and may push the current
						// least recently used entry out to the page file. The lock is reentrant, so
						// the nested synchronized call does not block.
						addEntry(key, retObj);
					}
					else
					{
						m_Logger.debug(CLASS_NAME_PREFIX + "Key not found in page file, must update cache.");
					}
				}
				catch(Exception e)
				{
					m_Logger.error(CLASS_NAME_PREFIX + "Exception caught: " + e.getMessage(), e);
				}
			}
			
			// The measured time covers the page file lookup and the nested addEntry, so misses
			// that hit the page file raise this mean.
			m_AvgGetEntryTime = ((m_AvgGetEntryTime * m_TotalGetOpers) + (System.currentTimeMillis() - startTime)) / (float)(m_TotalGetOpers + 1);
			m_TotalOpers++;
			m_TotalGetOpers++;
			return retObj;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	public synchronized void flushEntries()
	{
		if(m_CacheStarted)
		{
			m_Cache.clear();
			m_MRUList.clear();
			// All slots count as free again since both in-memory structures were emptied just
			// before.
			m_NumFreeEntries = m_MaxNumEntries;
			closePageFile();
			if(m_PageFileMap != null)
			{
				m_PageFileMap.clear();
			}
			m_TotalFlushes++;
			m_TotalOpers++;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	/**
	 * The evicted entry is already out of m_Cache and the recency list, so if opening or writing
	 * the page file throws, the exception is only logged and the entry is held nowhere.
	 */
	private synchronized void moveEntryToPageFile(Object leastUsedEntryKey, Object leastUsedEntryValue)
	{
		try
		{
			if(m_PageFileMap == null)
			{
				openNewPageFile();
			}
			m_PageFileMap.put(leastUsedEntryKey, leastUsedEntryValue);
		}
		catch(Exception e)
		{
			m_Logger.error(CLASS_NAME_PREFIX + "Exception caught: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Uses remove rather than get, so a found entry leaves the page file and lives only in memory
	 * after getEntry re-adds it; returns null when no page file exists or on any exception.
	 */
	private synchronized Object searchPageFileForKey(Object key)
	{
		Object retObj = null;
		
		try
		{
			if(m_PageFileMap != null)
			{
				retObj = m_PageFileMap.remove(key);
			}
			else
			{
				m_Logger.debug(CLASS_NAME_PREFIX + "Page file did NOT exist, m_PageFile -> " + m_PageFile);
			}
		}
		catch(Exception e)
		{
			m_Logger.error(CLASS_NAME_PREFIX + "Exception caught: " + e.getMessage(), e);
		}
		
		return retObj;
	}
	
	/**
	 * The persistor is looked up under the cleaned page file name; on failure m_PageFileMap stays
	 * null and the caller's following put throws, which its own catch logs.
	 */
	private synchronized void openNewPageFile()
	{
		try
		{
			if(m_PageFileMap == null)
			{
				Persistor persistor = Module.getPersistorProvider().getDataPersistor(m_PageFile);
				m_PageFileMap = new PersistorMap(persistor);
			}
		}
		catch(Exception e)
		{
			m_Logger.error(CLASS_NAME_PREFIX + "Exception caught: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Keeps the reference, so callers that clear the map or count its size after closing still go
	 * through this same object.
	 */
	private synchronized void closePageFile()
	{
		if(m_PageFileMap != null)
		{
			m_PageFileMap.close();
		}
	}
	
	/**
	 * Replaces each platform separator with '$', so on a system using '/' the name "data/cache"
	 * becomes "data$cache".
	 */
	private String cleanPageFileName(String pageFile)
	{
		String retCleanedString = null;
		retCleanedString = pageFile.replace(File.separatorChar, '$');
		return retCleanedString;
	}
	
	public long getNumFreeEntries()
	{
		if(m_CacheStarted)
		{
			return m_NumFreeEntries;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	public long getNumPageFileEntries()
	{
		if(m_CacheStarted)
		{
			// Zero both when no eviction has happened yet and after deserialization, since the map
			// is then null.
			return (m_PageFileMap == null ? 0 : m_PageFileMap.size());
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}

	public long getTotalHits()
	{
		if(m_CacheStarted)
		{
			return m_TotalHits;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}

	public long getTotalOperations()
	{
		if(m_CacheStarted)
		{
			return m_TotalOpers;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	public long getTotalAddOperations()
	{
		if(m_CacheStarted)
		{
			return m_TotalAddOpers;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	public long getTotalGetOperations()
	{
		if(m_CacheStarted)
		{
			return m_TotalGetOpers;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}

	public long getTotalFlushes()
	{
		if(m_CacheStarted)
		{
			return m_TotalFlushes;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	public long getTotalMisses()
	{
		if(m_CacheStarted)
		{
			return m_TotalMisses;
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	/**
	 * Derived from the recency list, which always grows and shrinks together with m_Cache.
	 */
	public long getNumOccupiedEntries()
	{
		if(m_CacheStarted)
		{
			return m_MRUList.size();
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	/**
	 * These two getters skip the started check and can be read in any state.
	 */
	public float getAvgGetEntryTime()
	{
		return m_AvgGetEntryTime;
	}
	
	public float getAvgAddEntryTime()
	{
		return m_AvgAddEntryTime;
	}
	
	public void displayStats()
	{
		if(m_CacheStarted)
		{
			m_Logger.info(CLASS_NAME_PREFIX + "Total operations: " + m_TotalOpers);
			m_Logger.info(CLASS_NAME_PREFIX + "Total add operations: " + m_TotalAddOpers);
			m_Logger.info(CLASS_NAME_PREFIX + "Total get operations: " + m_TotalGetOpers);
			m_Logger.info(CLASS_NAME_PREFIX + "Total flush operations: " + m_TotalFlushes);
			// With no get operations yet both ratios are 0/0 and print as NaN.
			m_Logger.info(CLASS_NAME_PREFIX + "Total hits: " + m_TotalHits + " (" + (((float) m_TotalHits / (float) m_TotalGetOpers) * 100.00f) + "%)");
			m_Logger.info(CLASS_NAME_PREFIX + "Total misses: " + m_TotalMisses + " (" + (((float) m_TotalMisses / (float) m_TotalGetOpers) * 100.00f) + "%)");
			m_Logger.info(CLASS_NAME_PREFIX + "Number of free cache entries: " + m_NumFreeEntries);
			m_Logger.info(CLASS_NAME_PREFIX + "Number of occupied cache entries: " + m_MRUList.size());
			m_Logger.info(CLASS_NAME_PREFIX + "Number of entries in page file: " + getNumPageFileEntries());
			m_Logger.info(CLASS_NAME_PREFIX + "Average getEntry time: " + m_AvgGetEntryTime + " ms");
			m_Logger.info(CLASS_NAME_PREFIX + "Average addEntry time: " + m_AvgAddEntryTime + " ms");
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	public Iterator iterator()
	{
		if(m_CacheStarted)
		{
			return new GenericCacheIterator();
		}
		else
		{
			throw new IllegalStateException("The start method has not been called for this cache.");
		}
	}
	
	// Returns the page file values first, then the in-memory entries in MRU order.
	private class GenericCacheIterator implements Iterator
	{
		/**
		 * Walks the live collections without copying them, so the cache must not change while an
		 * iteration is in progress.
		 */
		private Iterator m_MRUListIterator;
		private Iterator m_PageFileIterator;
		private boolean m_MRUListHasNext;
		private boolean m_PageFileHasNext;
		
		private GenericCacheIterator()
		{
			m_MRUListIterator = null;
			m_PageFileIterator = null;
			try
			{
				m_MRUListIterator = m_MRUList.iterator();
				// When the page file is empty or absent the page iterator stays null and
				// m_PageFileHasNext keeps its default of false.
				if(getNumPageFileEntries() > 0)
				{
					m_PageFileIterator = m_PageFileMap.values().iterator();
				}
			}
			catch(Exception e)
			{
				m_Logger.error(CLASS_NAME_PREFIX + "Exception caught: " + e.getMessage(), e);
			}
		}
		
		/**
		 * Both flags are refreshed on each call, and next() relies on them to choose which source
		 * to read from.
		 */
		public synchronized boolean hasNext()
		{
			try
			{
				if(m_PageFileIterator != null)
				{
					m_PageFileHasNext = m_PageFileIterator.hasNext();
				}
				m_MRUListHasNext = m_MRUListIterator.hasNext();
			}
			catch(Exception e)
			{
				m_Logger.error(CLASS_NAME_PREFIX + "Exception caught: " + e.getMessage(), e);
			}
			
			return m_PageFileHasNext || m_MRUListHasNext;
		}
		
		public synchronized Object next()
		{
			Object retObj = null;
			Object entryKey;
			if(hasNext())
			{
				// Page file values are drained first; in-memory values then follow in recency
				// order, looked up by key, so values and not keys are returned.
				if(m_PageFileHasNext)
				{	
					try
					{
						retObj = m_PageFileIterator.next();
					}
					catch(Exception e)
					{
						m_Logger.error(CLASS_NAME_PREFIX + "Exception caught: " + e.getMessage(), e);
					}
				}
				else
				{
					entryKey = m_MRUListIterator.next();
					retObj = m_Cache.get(entryKey);
				}
				return retObj;
			}
			else
			{
				throw new NoSuchElementException();
			}
		}
		
		/**
		 * Removal is not supported because an entry would have to leave the map, the recency list
		 * and the free count together.
		 */
		public synchronized void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
}
