package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.GenericCache;
import mod.sys.fa.utils.PageFileObject;

/**
 * Keeps track of the information of Parent Directories.
 * 
 * 
 */
public class ParentDirInfo extends PageFileObject implements Externalizable
{
	/**
	 * Serial Version UID
	 */
	private static final long	serialVersionUID	= -4149132150828755998L;

	/**
	 * Cache of the child directories information
	 */
	private GenericCache m_ChildDirsInfoCache = null;

	/**
	 * Default Constructor (Needed for Externalizable)
	 */
	public ParentDirInfo()
	{
	}
	
	/**
	 * Full Constructor
	 * 
	 * @param parentDirIndex
	 * @param maxNumEntries
	 * @param dpFlushRate
	 * @param fileAnalyzerID
	 */
	public ParentDirInfo( long parentDirIndex, long maxNumEntries, int dpFlushRate, int fileAnalyzerID )
	{
		super( Long.toString( parentDirIndex ));
		// The cache name combines both ids, so index 7 with analyzer 2 gives "7_pf_2". Each pair
		// therefore gets its own cache name.
		m_ChildDirsInfoCache = new GenericCache( maxNumEntries, parentDirIndex+"_pf_"+fileAnalyzerID, dpFlushRate );
	}
	
	/**
	 * Starts the cache
	 */
	public void start()
	{
		// The cache is null after the default constructor until readExternal runs. Calling start,
		// suspend or stop before then throws NullPointerException.
		m_ChildDirsInfoCache.start();
	}

	/**
	 * Suspends the cache
	 */
	public void suspend()
	{
		m_ChildDirsInfoCache.suspend();
	}

	/**
	 * Stops the cache
	 */
	public void stop()
	{
		m_ChildDirsInfoCache.stop();
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal( ObjectOutput outStream ) throws java.io.IOException 
	{
		super.writeExternal( outStream );
		// Written as a whole object after the superclass fields. readExternal reads it back in the
		// same position.
		outStream.writeObject( m_ChildDirsInfoCache );
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal( ObjectInput inStream ) throws java.io.IOException, ClassNotFoundException 
	{
		super.readExternal( inStream );
		m_ChildDirsInfoCache = (GenericCache) inStream.readObject();
	}

	/**
	 * Returns the parent directory index
	 * 
	 * @return
	 */
	public long getParentDirIndex()
	{
		return Long.parseLong( super.getKey() );
	}

	/**
	 * Returns the directory entries cache
	 * 
	 * @return
	 */
	public GenericCache getChildDirsInfoCache()
	{
		return m_ChildDirsInfoCache;
	}
}
