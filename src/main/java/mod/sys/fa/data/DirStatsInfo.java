package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.PageFileObject;

/** 
 * <p>
 * This is a class that represents a statistical information for a directory.
 * </p>
 */
public class DirStatsInfo extends PageFileObject implements Externalizable
{
	//////////////////////
	// DATA MEMBERS
	//////////////////////
	
	/**
     * Holds the serial version UID for this class.
     */
	private static final long serialVersionUID = -4558583636298529154L;
	/**
     * This holds the index of the parent directory.
     */
	private long m_ParentDirIndex;
	
	//NESTED DATA MEMBERS
	/**
     * This holds the number of  sub directories recursively.
     */
	private long m_NestedDirCount;	
	/**
     * This holds the number of  files recursively.
     */	
	private long m_NestedFileCount;		
	/**
     * This holds the total size of all the files in this directory recursively.
     */	
	private long m_NestedTotalFileSizeInBytes;	
	/**
     * This holds the most recent access time of any of the child files under this directory recursively.
     */	
	private long m_NestedMostRecentlyAccessed;	
	/**
     * This holds the most recent modification time of any of the child files under this directory recursively.
     */	
	private long m_NestedMostRecentlyModified;
	
	//CURRENT DIRECTORY DATA MEMBERS
	/**
     * This holds the number of  files in this directory only.
     */	
	private long m_CurrentDirFileCount;		
	/**
     * This holds the total size of all the files in this directory only.
     */	
	private long m_CurrentDirTotalFileSizeInBytes;
	/**
     * This holds the most recent access time of any of the child files under this directory only.
     */	
	private long m_CurrentDirMostRecentlyAccessed;	
	/**
     * This holds the most recent modification time of any of the child files under this directory only.
     */	
	private long m_CurrentDirMostRecentlyModified;
	
	/**
     * This holds the percent of nested files of the parent directory size.
     */	
	private double m_NestedFilesPercentOfParentSize;
	/**
     * This holds the percent of current dir files of the parent directory size.
     */		
	private double m_CurrentDirFilesPercentOfParentSize;
	
	/**
	 * Externalizable needs this public no-arg constructor; the fields stay zero until readExternal
	 * fills them.
	 */
	public DirStatsInfo()
	{
		super( );
	}// End ctor()
		
	/**
	 * The directory index becomes the page-file key as a decimal string, and the parent index is
	 * kept as a separate long.
	 */
	public DirStatsInfo( long dirIndex, long parentDirIndex)
	{
		super( Long.toString( dirIndex) );

		m_ParentDirIndex = parentDirIndex;
		
		// Zero is the neutral start for the counters and sums, and for the max-time checks any
		// positive time replaces it.
		m_NestedDirCount = 0;			// Initialize all the numbers to zero.
		m_NestedFileCount = 0;
		m_NestedTotalFileSizeInBytes = 0;
		m_NestedMostRecentlyAccessed = 0;
		m_NestedMostRecentlyModified = 0;
		
		m_CurrentDirFileCount = 0;		// Initialize all the numbers to zero.
		m_CurrentDirTotalFileSizeInBytes = 0;
		m_CurrentDirMostRecentlyAccessed = 0;
		m_CurrentDirMostRecentlyModified = 0;
		
		m_NestedFilesPercentOfParentSize = 0;
		m_CurrentDirFilesPercentOfParentSize = 0;
		
	}// End ctor(long, long)
	
	public void writeExternal( ObjectOutput outStream) throws IOException
	{
		// The superclass data comes first, then ten longs and two doubles (96 bytes). The stream
		// holds no field names, so this order must match readExternal exactly, or records written
		// earlier can no longer be read.
		super.writeExternal( outStream );
		outStream.writeLong( m_ParentDirIndex );
		outStream.writeLong( m_NestedDirCount );			
		outStream.writeLong( m_NestedFileCount );			
		outStream.writeLong( m_NestedTotalFileSizeInBytes );			
		outStream.writeLong( m_NestedMostRecentlyAccessed );
		outStream.writeLong( m_NestedMostRecentlyModified );
		outStream.writeLong( m_CurrentDirFileCount );	
		outStream.writeLong( m_CurrentDirTotalFileSizeInBytes );
		outStream.writeLong( m_CurrentDirMostRecentlyAccessed );
		outStream.writeLong( m_CurrentDirMostRecentlyModified );
		outStream.writeDouble( m_NestedFilesPercentOfParentSize );
		outStream.writeDouble( m_CurrentDirFilesPercentOfParentSize );		
	}// End writeExternal( outStream )
	
	public void readExternal( ObjectInput inStream) throws IOException, ClassNotFoundException
	{
		// Reads fields in exactly the order writeExternal wrote them. Adding, removing or
		// reordering a field changes the record layout.
		super.readExternal( inStream );
		m_ParentDirIndex = inStream.readLong();
		m_NestedDirCount = inStream.readLong();
		m_NestedFileCount = inStream.readLong();
		m_NestedTotalFileSizeInBytes = inStream.readLong();
		m_NestedMostRecentlyAccessed = inStream.readLong();
		m_NestedMostRecentlyModified = inStream.readLong();
		m_CurrentDirFileCount = inStream.readLong();
		m_CurrentDirTotalFileSizeInBytes = inStream.readLong();
		m_CurrentDirMostRecentlyAccessed = inStream.readLong();
		m_CurrentDirMostRecentlyModified = inStream.readLong();
		m_NestedFilesPercentOfParentSize = inStream.readDouble();
		m_CurrentDirFilesPercentOfParentSize = inStream.readDouble();		
	}// End readExternal( inStream )
	
	//////////////////////
	// PUBLIC METHODS
	//////////////////////

	/**
	 * Increments by one the number of the directories this directory has.
	 */
	public void incNestedDirCount()
	{
		// Counts one directory per call; which directories count is up to the caller.
		m_NestedDirCount++;
	}// End incNestedDirCount()
	
	/**
	 * Increments by one the number of the files this directory has.
	 */
	public void incNestedFileCount()
	{
		m_NestedFileCount++;
	}// End incNestedFileCount()
	
	/**
	 * Add the given file size to the total file size of this directory.
	 * @param fileSizeInBytes is the file size (in bytes).
	 */
	public void addToNestedTotalFileSize( long fileSizeInBytes )
	{
		// Nested totals are separate from the current-directory totals, so a file in this
		// directory must be added through both methods to count in both.
		m_NestedTotalFileSizeInBytes += fileSizeInBytes;
	}// End addToNestedTotalFileSize()	
		
	/**
	 * Increments by one the number of the files this current directory has.
	 */
	public void incCurDirFileCount()
	{
		m_CurrentDirFileCount++;
	}// End incCurDirFileCount()
	
	/**
	 * Add the given file size to the total file size of this current directory.
	 * @param fileSizeInBytes is the file size (in bytes).
	 */
	public void addToCurDirFileTotalSize( long fileSizeInBytes )
	{
		m_CurrentDirTotalFileSizeInBytes += fileSizeInBytes;
	}// End addToCurDirFileTotalSize()	
	
	/**
	 * Returns the index of this directory.
	 * @return the directory index as a String.
	 */
	public final String getDirIndex()
	{
		// Returns the key as a String, while getParentDirIndex returns a long.
		return super.getKey();
	}// End getDirIndex()
	
	/**
	 * Get the number of directories this object has.
	 * @return the number of directories.
	 */
	public final long getNestedDirCount()
	{
		return m_NestedDirCount;
	}// End getNestedDirCount()
	
	/**
	 * Get the number of files this object has.
	 * @return the number of files.
	 */
	public final long getNestedFileCount()
	{
		return m_NestedFileCount;
	}// End getNestedFileCount()
	
	/**
	 * Get the number of files in the current directory this object has.
	 * @return the number of files.
	 */
	public final long getCurrentDirFileCount()
	{
		return m_CurrentDirFileCount;
	}// End getCurrentDirFileCount()
	
	/**
	 * Returns the index of the parent directory.
	 * @return the parent directory index as a long.
	 */
	public final long getParentDirIndex()
	{
		return m_ParentDirIndex;
	}// End getParentDirIndex()	
	
	/**
	 * Get the total size of all the files in this directory.
	 * @return the total file size of this directory.
	 */
	public final long getNestedTotalFileSizeInBytes()
	{
		return m_NestedTotalFileSizeInBytes;
	}// End getNestedTotalFileSizeInBytes()
	
	/**
	 * Get the total size of all the files in this current directory.
	 * @return the total file size of this directory.
	 */
	public final long getCurrentDirTotalFileSizeInBytes()
	{
		return m_CurrentDirTotalFileSizeInBytes;
	}// End getCurrentDirTotalFileSizeInBytes()
	
	/**
	 * Returns the percent of the files of the parent directory size.
	 * @return a double value which represents the percent of the files of the parent directory size.
	 */
	public final double getNestedFilesPercentOfParentSize()
	{
		return m_NestedFilesPercentOfParentSize;
	}// End getNestedFilesPercentOfParentSize()
	
	/**
	 * Returns the percent of the current directory size of the parent size.
	 * @return a double value which represents the percent of this directory files of the parent size.
	 */
	public final double getCurrentDirFilesPercentOfParentSize()
	{
		return m_CurrentDirFilesPercentOfParentSize;
	}// End getCurrentDirFilesPercentOfParentSize()	
	
	/**
	 * Sets the parent files percent size of this directory
	 * @param nestedFilesPercentOfParentSize is the parent files percent size of this directory.
	 */
	public final void setNestedPercentOfParentSize( double nestedFilesPercentOfParentSize )
	{
		// The value is stored as given with no range check, so the percent scale is up to the
		// caller.
		m_NestedFilesPercentOfParentSize = nestedFilesPercentOfParentSize;
	}// End setNestedPercentOfParentSize()
	
	/**
	 * Sets the parent files percent size of this directory files (in this directory only, i.e. not recursively).
	 * @param currentDirFilesPercentOfParentSize is the parent files percent size of this directory.
	 */
	public final void setCurrentDirFilesPercentOfParentSize( double currentDirFilesPercentOfParentSize )
	{
		m_CurrentDirFilesPercentOfParentSize = currentDirFilesPercentOfParentSize;
	}// End setCurrentDirFilesPercentOfParentSize()	
	
	/**
	 * Returns the most recent access time of any of the files in the current directory.
	 * @return the access time of the file which was read/written at the most recent time.
	 */
	public final long getCurrentDirMostRecentlyAccessed()
	{
		return m_CurrentDirMostRecentlyAccessed;
	}// End getCurrentDirMostRecentlyAccessed()
	
	/**
	 * Returns the most recent modification time of any of the files in the current directory.
	 * @return the modification time of the file which was modified at the most recent time.
	 */
	public final long getCurrentDirMostRecentlyModified()
	{
		return m_CurrentDirMostRecentlyModified;
	}// End getCurrentDirMostRecentlyModified()
	
	/**
	 * Returns the most recent access time of any of the files in the current directory
	 * including child directories recursively.
	 * @return the access time of the file which was read/written at the most recent time.
	 */
	public final long getNestedMostRecentlyAccessed()
	{
		return m_NestedMostRecentlyAccessed;
	}// End getNestedMostRecentlyAccessed()
	
	/**
	 * Returns the most recent modification time of any of the files in the current directory
	 * including child directories recursively.
	 * @return the modification time of the file which was modified at the most recent time.
	 */
	public final long getNestedMostRecentlyModified()
	{
		return m_NestedMostRecentlyModified;
	}// End getNestedMostRecentlyModified()
	
	/**
	 * Checks if the most recent access time of the current directory needs to be updated.
	 * If needed it will update it with the given lastAccessTime.
	 * @param lastAccessTime is the last access time of one of the current files in the current directory.
	 */
	public final void checkAndUpdateCDMRATime( long lastAccessTime)
	{
		// The strict greater-than keeps the maximum: with 100 stored, calls with 150 and then 120
		// leave 150, and an equal time changes nothing.
		if( lastAccessTime > m_CurrentDirMostRecentlyAccessed )
		{
			m_CurrentDirMostRecentlyAccessed = lastAccessTime;
		}
	}// End checkAndUpdateCDMRATime()
	
	/**
	 * Checks if the most recent modified time of the current directory needs to be updated.
	 * If needed it will update it with the given lastModifiedTime.
	 * @param lastModifiedTime is the last modified time of one of the current files in the current directory.
	 */
	public final void checkAndUpdateCDMRMTime( long lastModifiedTime)
	{
		// Keeps the maximum in the same way as checkAndUpdateCDMRATime.
		if( lastModifiedTime > m_CurrentDirMostRecentlyModified )
		{
			m_CurrentDirMostRecentlyModified = lastModifiedTime;
		}
	}// End checkAndUpdateCDMRMTime()
	
	/**
	 * Checks if the most recent access time of the nested directories needs to be updated.
	 * If needed it will update it with the given lastAccessTime.
	 * @param lastAccessTime is the last access time of one of the nested files under this directory.
	 */
	public final void checkAndUpdateNMRATime( long lastAccessTime)
	{
		// Keeps the maximum over all nested files, the same way as the current-directory checks.
		if( lastAccessTime > m_NestedMostRecentlyAccessed )
		{
			m_NestedMostRecentlyAccessed = lastAccessTime;
		}
	}// End checkAndUpdateNMRATime()
	
	/**
	 * Checks if the most recent modified time of the nested directories needs to be updated.
	 * If needed it will update it with the given lastModifiedTime.
	 * @param lastModifiedTime is the last modified time of one of the nested files under this directory.
	 */
	public final void checkAndUpdateNMRMTime( long lastModifiedTime)
	{
		// Keeps the maximum nested modification time; older or equal times are ignored.
		if( lastModifiedTime > m_NestedMostRecentlyModified )
		{
			m_NestedMostRecentlyModified = lastModifiedTime;
		}
	}// End checkAndUpdateNMRMTime()
	
}// End class
