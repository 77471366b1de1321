package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.PageFileObject;

/**
 * Unlike DirStatsInfo and ChildDirInfo, the page-file key here is the directory path, and the
 * numeric index is a separate field.
 */
public class DirToIndexInfo extends PageFileObject implements Externalizable
{
	//////////////////////
	// DATA MEMBERS
	//////////////////////
	
	/**
     * This member holds the serial version UID for this class 
     */
	private static final long serialVersionUID = -233004850173299809L;
	/**
     * This member holds the index of the directory.
     */
	private long m_DirIndex;
	
	/**
	 * Needed by Externalizable; m_DirIndex stays 0 until readExternal sets it.
	 */
	public DirToIndexInfo()
	{
		super( );
	}// End ctor()
	
	public DirToIndexInfo( String dirPath, long dirIndex )
	{
		super( dirPath );
		m_DirIndex = dirIndex;
	}// End ctor()
	
	//////////////////////
	// PUBLIC METHODS
	//////////////////////

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput outStream) throws IOException
	{
		super.writeExternal( outStream );
		// Written after the superclass data; readExternal must read it in the same position.
		outStream.writeLong( m_DirIndex );		
	}// End writeExternal()
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput inStream) throws IOException, ClassNotFoundException
	{
		super.readExternal( inStream );
		m_DirIndex = inStream.readLong();
	}// End readExternal()
	
	/**
	 * Returns the dir path of this DirToIndexInfo instance.
	 * @return the dir path as String.
	 */
	public String getDirPath()
	{
		return super.getKey();
	}// End getDirPath()

	/**
	 * Returns the index of this DirToIndexInfo instance.
	 * @return the dir index as long.
	 */
	public long getDirIndex()
	{
		return m_DirIndex;
	}// End getDirIndex()	

}
