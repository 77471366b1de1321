package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.PageFileObject;

/**
 * Keeps track of the Inode and the number of links.
 * 
 *
 */
public class InodeInfo extends PageFileObject implements Externalizable
{	
	/**
	 * Serial Version UID
	 */
	private static final long	serialVersionUID	= -136308976098708969L;
	
	/**
	 * Link count
	 */
	private long m_LinkCount;
	
	/**
	 * Default Constructor
	 */
	public InodeInfo() 
	{
		
	}
	
	/**
	 * Full Constructor
	 * 
	 * @param inodeNum - Inode number
	 * @param linkCount - Link count
	 */
	public InodeInfo( Long inodeNum, long linkCount )
	{
		// The inode number is boxed, so passing null throws NullPointerException. It is keyed by
		// its decimal string.
		super( inodeNum.toString() );
		m_LinkCount = linkCount;
	}
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal( ObjectOutput outStream ) throws java.io.IOException 
	{
		// The superclass fields come first, then the link count. readExternal reads them in that
		// same order.
		super.writeExternal( outStream );
		outStream.writeLong( m_LinkCount );
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal( ObjectInput inStream ) throws java.io.IOException, ClassNotFoundException 
	{
		super.readExternal( inStream );
		m_LinkCount = inStream.readLong();
	}

	/**
	 * Returns the Inode number
	 * 
	 * @return
	 */
	public String getInodeNum()
	{
		// Returns the key string, not a number.
		return super.getKey();
	}
	
	/**
	 * Returns the link count
	 * 
	 * @return
	 */
	public long getLinkCount()
	{
		return m_LinkCount;
	}
}
