/*
 * Holds the metadata of one scanned file or directory: its path, directory flag, owner, size and
 * access, modify and create times. The constructor stores these once and splits the owner into a
 * common name and a domain through FileAnalysisUtils. There are no setters. The bare file name and
 * the extension are worked out from the stored path each time they are asked for.
 */
package mod.sys.fa.data;

import data.sys.fa.FaModuleConstants;

import java.io.File;

import mod.sys.fa.utils.FileAnalysisUtils;

import org.apache.log4j.Logger;

public class FileDescription implements FaModuleConstants {

    private static final String     CLASS_NAME_PREFIX = "FileDescription: ";
    
    private Logger                  m_Logger = Logger.getLogger( FileDescription.class.getName() );
    
    private String		    m_Owner;
    private String                  m_Domain    = null;
    private String                  m_CommonName = null;
    
    private String		    m_FileName = null;
    private boolean                 m_IsDirectory = false;

    private long		    m_FileSizeInBytes;
    private long		    m_FileLastAccessed;
    private long		    m_FileLastModified;
    private long		    m_FileCreated;
    private long		    m_FileCreate;
    
    public FileDescription( String fileName, boolean isDirectory, String owner, long fileSizeInBytes, long fileLastAccessed, long fileLastModified, long fileCreated ) {
	
	m_FileName      = fileName;
        m_IsDirectory   = isDirectory;
        m_Owner         = owner;
        // The owner string is parsed once here, so getCommonName and getDomain return these cached
        // results and never re-parse.
        m_CommonName    = FileAnalysisUtils.parseOutCommonName( owner );
        m_Domain        = FileAnalysisUtils.parseOutDomain( owner );
	m_FileSizeInBytes   = fileSizeInBytes;
	m_FileLastAccessed  = fileLastAccessed;
	m_FileLastModified  = fileLastModified;
	m_FileCreated       = fileCreated;
	
    }
    
    public String getAbsoluteFileName() {
	
	return m_FileName;
	
    }
    
    /**
     * Cuts the path after the last platform File.separator, so "/data/a.txt" gives "a.txt". A path
     * with no separator, such as "a.txt", returns null rather than the name, so callers must
     * handle null.
     */
    public String getFileNameWithoutPath() {
	
	String  tmpFileName = null;
	String  retStr      = null;
	int	sepIndex    = -1;
	
	tmpFileName = getAbsoluteFileName();
	
	sepIndex = tmpFileName.lastIndexOf( File.separator );
	
	if( sepIndex >= 0 ) {
	
	    retStr = tmpFileName.substring( sepIndex + 1 );
	    
	}
	
	return retStr;
	
    }
    
    public String getOwner() {
	
	return m_Owner;
	
    }

    public String getDomain() {

	return m_Domain;

    }

    public String getCommonName() {

	return m_CommonName;

    }
    
    public long getFileSizeInBytes() {
	
	return m_FileSizeInBytes;
	
    }
    
    public long getLastAccessedTime() {
	
	return m_FileLastAccessed;
	
    }
    
    public long getLastModifiedTime() {
	
	return m_FileLastModified;
	
    }
    
    public long getCreationTime() {
	
	return m_FileCreated;
	
    }
    
    /**
     * Returns the extension of the last path element, lowercased unless isCaseSensitive, e.g.
     * "dir/Report.TXT" gives "txt" (or "TXT"). It returns "---" when there is no usable extension.
     */
    public String getFileType( boolean isCaseSensitive ) {
	
	try {
	    String  fileName = getAbsoluteFileName();
	    String  retExt = "---";
	    String  actualFileName = fileName;

	    // Only the last path element is searched for a dot, so a dotted directory such as
	    // "/dir.v2/README" gives "---" instead of "v2/README".
	    int lastSeparatorPos = fileName.lastIndexOf( java.io.File.separatorChar );
	    if (lastSeparatorPos != -1) {
		// separator found
		actualFileName = fileName.substring( fileName.lastIndexOf(java.io.File.separatorChar) );
	    }
	    int lastDotPos = actualFileName.lastIndexOf('.');
	    // A name that ends in a dot, such as "name.", and a name with no dot both keep the "---"
	    // default.
	    if ((lastDotPos != -1) && (lastDotPos != actualFileName.length() - 1)) { 
		if( isCaseSensitive == false ) {
	            retExt = actualFileName.substring( lastDotPos + 1 ).toLowerCase();
		} else {
		    retExt = actualFileName.substring( lastDotPos + 1 );
		}
	    }
	    
	    return retExt;
	    
	} catch( IndexOutOfBoundsException iobe ) {
	    
	    // The exception is logged and swallowed, so callers get the same "---" they would get for
	    // a name with no extension.
	    m_Logger.error( CLASS_NAME_PREFIX + "Exception caught: IndexOutOfBoundsException" + iobe.getMessage(), iobe );
	    
	    return "---";
	}
	
    }

    public boolean isDirectory() {

	return m_IsDirectory;

    }
}
