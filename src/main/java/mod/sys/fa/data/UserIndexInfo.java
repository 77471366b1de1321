package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.PageFileObject;

/**
 * Keeps the User Details.
 * 
 *
 */
public class UserIndexInfo extends PageFileObject implements Externalizable
{	
	/**
	 * Serial Version UID
	 */
	private static final long	serialVersionUID	= -3363663181641400711L;
	
	/**
	 * User Name
	 */
	private String m_UserName;
	
	/**
	 * Default Constructor
	 */
	public UserIndexInfo() 
	{
		
	}
	
	/**
	 * Full Constructor
	 * 
	 * @param userIndex - User Index
	 * @param userName - User Name
	 */
	public UserIndexInfo( int userIndex, String userName )
	{
		// The user index is stored as its decimal string key. getUserIndex parses it back.
		super( Integer.toString( userIndex ) );
		m_UserName = userName;
	}
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal( ObjectOutput outStream ) throws java.io.IOException 
	{
		super.writeExternal( outStream );
		// writeUTF throws NullPointerException on null, so the user name must be set before
		// writing.
		outStream.writeUTF( m_UserName );
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal( ObjectInput inStream ) throws java.io.IOException, ClassNotFoundException 
	{
		super.readExternal( inStream );
		m_UserName = inStream.readUTF();
	}


	/**
	 * Returns the user index
	 * 
	 * @return
	 */
	public int getUserIndex()
	{
		// This assumes the key holds an int, as set by the full constructor or by readExternal.
		return Integer.parseInt( super.getKey() );
	}
	
	/**
	 * Returns the user name
	 * 
	 * @return
	 */
	public String getUserName()
	{
		return m_UserName;
	}
}
