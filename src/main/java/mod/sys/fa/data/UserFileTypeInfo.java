package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.PageFileObject;

/**
 * Keeps track of the file type information of the 
 * user.
 * 
 *
 */
public class UserFileTypeInfo extends PageFileObject implements Externalizable
{
	/**
	 * Serial Version UID
	 */
	private static final long	serialVersionUID	= -3643470958155020853L;
	
	/**
	 * File type count
	 */
	private int m_FileTypeCount;
	
	/**
	 * File type total size
	 */
	private long m_FileTypeTotalSize;
	
	/**
	 * Default Constructor needed for Externalizable interface
	 */
	public UserFileTypeInfo()
	{
	}
	
	/**
	 * Full Constructor
	 * 
	 * @param fileTypeIndex
	 * @param fileSize
	 */
	public UserFileTypeInfo( int fileTypeIndex, long fileSize )
	{
		// Built for the first file seen of a type, so the count starts at 1 and the total at that
		// file's size. For example, (3, 100), then one increment and adding 50, gives count 2 and
		// total 150.
		super( Integer.toString( fileTypeIndex ));
		m_FileTypeCount = 1;
		m_FileTypeTotalSize = fileSize;
	}
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal( ObjectOutput outStream ) throws java.io.IOException 
	{
		super.writeExternal( outStream );
		// The count is written as an int and the total as a long. readExternal must read them with
		// matching types and in the same order.
		outStream.writeInt( m_FileTypeCount );
		outStream.writeLong( m_FileTypeTotalSize );
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal( ObjectInput inStream ) throws java.io.IOException, ClassNotFoundException 
	{
		super.readExternal( inStream );
		m_FileTypeCount = inStream.readInt();
		m_FileTypeTotalSize = inStream.readLong();
	}
	
	/**
	 * Returns the file type index
	 * 
	 * @return
	 */
	public int getFileTypeIndex()
	{
		return Integer.parseInt( super.getKey() );
	}
	
	/**
	 * Returns the file type count
	 * 
	 * @return
	 */
	public int getFileTypeCount()
	{
		return m_FileTypeCount;
	}
	
	/**
	 * Increase the file type count
	 */
	public void incFileTypeCount()
	{
		// The count does not track the total. Callers must call both methods for each file. As an
		// int, the count wraps to negative after Integer.MAX_VALUE.
		m_FileTypeCount += 1;
	}
	
	/**
	 * Returns the file type total size
	 * 
	 * @return
	 */
	public long getFileTypeTotalSize()
	{
		return m_FileTypeTotalSize;
	}
	
	/**
	 * Adds the given file size to the file type total size
	 * @param fileSize the file size to add
	 */
	public void addToFileTypeTotalSize( long fileSize )
	{
		m_FileTypeTotalSize += fileSize;
	}
}
