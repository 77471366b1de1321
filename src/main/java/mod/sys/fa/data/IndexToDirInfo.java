package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.PageFileObject;

/**
 * <code>IndexToDirInfo</code> keeps track from all the directory indexes to the actual directories.
 * 
 *
 */
public class IndexToDirInfo extends PageFileObject implements Externalizable
{	
	/**
	 * Serial Version UID
	 */
	private static final long	serialVersionUID	= -3058539170503708524L;
	
	/**
	 * Directory path
	 */
	private String m_DirPath;
	
	/**
	 * Default Constructor
	 */
	public IndexToDirInfo() 
	{
		
	}
	
	/**
	 * Full Constructor
	 * 
	 * @param dirIndex - Directory Index
	 * @param dirPath - Directory Path
	 */
	public IndexToDirInfo( long dirIndex, String dirPath )
	{
		// The index is stored as its decimal string key, so 42 becomes "42"; getDirIndex parses it
		// back.
		super( Long.toString( dirIndex ) );
		m_DirPath = dirPath;
	}
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal( ObjectOutput outStream ) throws java.io.IOException 
	{
		// The superclass fields come first. readExternal must read in the same order.
		super.writeExternal( outStream );
		// writeUTF throws NullPointerException on null, so the directory path must be set before
		// writing.
		outStream.writeUTF( m_DirPath );
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal( ObjectInput inStream ) throws java.io.IOException, ClassNotFoundException 
	{
		super.readExternal( inStream );
		m_DirPath = inStream.readUTF();
	}


	/**
	 * Returns the directory index
	 * 
	 * @return
	 */
	public long getDirIndex()
	{
		// This assumes the key holds a long, as set by the full constructor or by readExternal.
		return Long.parseLong( super.getKey() );
	}
	
	/**
	 * Returns the directory path
	 * 
	 * @return
	 */
	public String getDirPath()
	{
		return m_DirPath;
	}
}
