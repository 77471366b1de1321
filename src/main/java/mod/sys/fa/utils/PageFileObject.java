/*
 * Holds one string key that is written and read as modified UTF-8 through Java's Externalizable
 * mechanism.
 */
package mod.sys.fa.utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PageFileObject implements Externalizable
{
    private static final long serialVersionUID = 2562194611796139411L;

    protected String m_Key;
	
	/**
	 * Public no-argument constructor required by Externalizable; readExternal fills in the key
	 * afterwards.
	 */
	public PageFileObject()
	{
		
	}
	
	public PageFileObject(String key)
	{
		m_Key = key;
	}
	
	public void writeExternal(ObjectOutput outStream) throws IOException
	{
		// writeUTF throws on a null key, so an instance made with the no-argument constructor must
		// be read before it is written.
		outStream.writeUTF(m_Key);
	}
	
	public void readExternal(ObjectInput inStream) throws IOException, ClassNotFoundException
	{
		m_Key = inStream.readUTF();
	}
	
	public String getKey()
	{
		return m_Key;
	}
}
