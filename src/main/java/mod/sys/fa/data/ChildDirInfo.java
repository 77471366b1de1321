package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.PageFileObject;

/**
 * A page-file record whose key is the decimal string of a child directory index; it adds no fields
 * of its own.
 */
public class ChildDirInfo extends PageFileObject implements Externalizable
{
	//////////////////////
	// DATA MEMBERS
	//////////////////////
	
	/**
     * This member holds the serial version UID for this class 
     */
	private static final long serialVersionUID = -8587795436480111833L;

	/**
	 * Externalizable needs a public no-arg constructor to rebuild the object before readExternal
	 * runs.
	 */
	public ChildDirInfo()
	{
		super( );
	}// End ctor()
	
	public ChildDirInfo( long childDirIndex )
	{
		super( Long.toString( childDirIndex ) );
	}// End ctor(long)
	
	//////////////////////
	// PUBLIC METHODS
	//////////////////////

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput outStream) throws IOException
	{
		super.writeExternal( outStream );
	}// End writeExternal()
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput inStream) throws IOException, ClassNotFoundException
	{
		super.readExternal( inStream );
	}// End readExternal()	
	
	/**
	 * Gets the index of this child dir.
	 * @return a long that represents the desired index.
	 */
	public long getChildDirIndex()
	{
		// Parses the key back to a long; for example, index 42 is stored as "42".
		return Long.parseLong( super.getKey() );
	}// End getChildDirIndex()

}// End class
