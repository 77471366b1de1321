package mod.sys.fa.data;

import data.sys.fa.FaModuleConstants;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

/**
 * This class contains information about overhead used by File Analysis.
 */
public class FAOverheadInfo implements Externalizable, FaModuleConstants
{
	//////////////////////
	// CONSTANTS
	//////////////////////
	
	/**
     * The serial version UID of this class.
     */
	private static final long serialVersionUID = -3051759047712876205L;
	
	//////////////////////
	// DATA MEMBERS
	//////////////////////
			
	private Map m_IncEncInfoMap = null; 
    
	//////////////////////
	// PUBLIC METHODS
	//////////////////////
	
	/**
	 * Constructs a new FAOverheadinfo object.  This object is empty by default.
	 */
	public FAOverheadInfo()
	{
	}//end ctor()
	
	/**
	 * Constructs a new FAOverheadinfo object.
	 * @param incEncInfoMap is a Map that contains incEnc information
	 */
	public FAOverheadInfo(Map incEncInfoMap)
	{
		// Keeps the caller's map reference rather than a copy, so later changes made by the caller
		// show here.
		m_IncEncInfoMap = incEncInfoMap;
	}//end ctor(Map)
	
	/*
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput outStream) throws IOException
	{
		// Standard Java serialization writes the whole map graph, so every key and value must be
		// Serializable or writing throws NotSerializableException. A null map is written as null.
		outStream.writeObject( m_IncEncInfoMap );
	}//end writeExternal(ObjectOutput)
    
	/*
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput inStream)
	throws IOException, ClassNotFoundException
	{
		 // A null written by writeExternal reads back as null, so getIncEncInfoMap can return
		 // null.
		 m_IncEncInfoMap = ( Map )inStream.readObject();
	}//end readExternal(ObjectInput)

	/**
	 * Gets the incEnc information map
	 * @return returns the incEnc map information map
	 */
	public Map getIncEncInfoMap()
	{
		return m_IncEncInfoMap;
	}//end getIncEncInfoMap()

	/**
	 * Sets the incEnc information map.
	 * @param incEncInfoMap is the incEnc Map to set
	 */
	public void setIncEncInfoMap(Map incEncInfoMap)
	{
		m_IncEncInfoMap = incEncInfoMap;
	}//end setIncEncInfoMap(Map)

} //end class
