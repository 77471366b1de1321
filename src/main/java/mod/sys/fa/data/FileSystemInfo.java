/*
 * Describes one file system or path to be scanned: its ID, level, type code, name and paths, share
 * address, device id, access type, and a running count of scanned files. All three constructors
 * pass into internal_FileSystemInfo, which stores the values and picks the root directory name
 * from the type code. Everything else is plain get and set. The setters do not re-derive the root
 * directory name, so changing the type or relative path later leaves it stale.
 */
package mod.sys.fa.data;

import data.sys.fa.FaModuleConstants;

import org.apache.log4j.Logger;

public class FileSystemInfo implements FaModuleConstants {

    private static final String     CLASS_NAME_PREFIX = "FileSystemInfo: ";
    
    private Logger                  m_Logger = Logger.getLogger( FileSystemInfo.class.getName() );
    
    private String		    m_RootDirName;
    private String		    m_FileSystemID;
    private String		    m_Name;
    private String		    m_BasePath;
    private String		    m_RelativePath;
    private String		    m_AbsolutePath;
    private String		    m_ShareIP;
    private String                  m_DeviceId;
    private String                  m_AccessType;
    
    /**
     * Compared against the CONSTANTS_FA_* type codes from FaModuleConstants to choose the root
     * directory source.
     */
    private int                     m_FSType;
    private int                     m_Level;
    
    // Number of files scanned
    private long		    m_FilesScanned;

    /**
     * This method is public, so calling it again overwrites every field except m_FilesScanned and
     * re-derives m_RootDirName. For an unknown type code, m_RootDirName keeps its previous value,
     * which is null on first construction.
     */
    public void internal_FileSystemInfo( String fileSystemID, int level, int fsType, String name, String basePath, String relativePath, String absolutePath, String shareIP, String deviceid, String accessType) {

        m_Name          = name;
        m_BasePath      = basePath;
	m_RelativePath  = relativePath;
	m_AbsolutePath  = absolutePath;
        m_FileSystemID  = fileSystemID;
        m_Level         = level;
        m_FSType        = fsType;
        m_ShareIP       = shareIP;
	m_DeviceId      = deviceid;
	m_AccessType    = accessType;

        // Some types use the file system ID as root dir, others the relative path
        switch( m_FSType ) {

            case( CONSTANTS_FA_LOCAL_FS_TYPE ):
            case( CONSTANTS_FA_LOCAL_PATH_TYPE ):

                // For local file system and local path types, the root is the ID itself.
                m_RootDirName = m_FileSystemID;

                break;

            case( CONSTANTS_FA_LOCAL_SHARE_TYPE ):
            case( CONSTANTS_FA_REMOTE_SHARE_TYPE ):

                // For local and remote share types, the root is the relative path. With the
                // three-argument constructor this is null, because no relative path is passed.
                m_RootDirName = m_RelativePath;

                break;

            default:

                // An unknown type code is only logged. Construction still succeeds.
                m_Logger.error( CLASS_NAME_PREFIX + "Unexpected type encountered in switch statement -> " + m_FSType );

                break;
        }
    }

    /**
     * The name, the paths and the share, device and access fields are all left null.
     */
    public FileSystemInfo( String fileSystemID, int level, int fsType ) {

        internal_FileSystemInfo( fileSystemID, level, fsType, null, null, null, null, null, null, null );

    }

    /**
     * The share IP, device id and access type are left null.
     */
    public FileSystemInfo( String fileSystemID, int level, int fsType, String name, String basePath, String relativePath, String absolutePath ) {

	internal_FileSystemInfo( fileSystemID, level, fsType, name, basePath, relativePath, absolutePath, null, null,null );
        
    }
    
    public FileSystemInfo( String fileSystemID, int level, int fsType, String name, String basePath, String relativePath, String absolutePath, String shareIP, String deviceid, String accessType  ) {

	internal_FileSystemInfo( fileSystemID, level, fsType, name, basePath, relativePath, absolutePath, shareIP, deviceid,accessType );

    }

    public final String getAbsolutePath() {
        return m_AbsolutePath;
    }

    public final void setAbsolutePath(String absolutePath) {
        m_AbsolutePath = absolutePath;
    }

    public final String getBasePath() {
        return m_BasePath;
    }

    public final void setBasePath(String basePath) {
        m_BasePath = basePath;
    }

    public final String getFileSystemID() {
        return m_FileSystemID;
    }

    public final void setFileSystemID(String fileSystemID) {
        m_FileSystemID = fileSystemID;
    }

    public final int getFSType() {
        return m_FSType;
    }

    /**
     * m_RootDirName is not recomputed, so it may no longer match the new type.
     */
    public final void setFSType(int type) {
        m_FSType = type;
    }

    public final int getLevel() {
        return m_Level;
    }

    public final void setLevel(int level) {
        m_Level = level;
    }

    public final String getName() {
        return m_Name;
    }

    public final void setName(String name) {
        m_Name = name;
    }

    public final String getRelativePath() {
        return m_RelativePath;
    }

    /**
     * For share types the root directory name was copied from this path at construction and does
     * not follow this change.
     */
    public final void setRelativePath(String relativePath) {
        m_RelativePath = relativePath;
    }

    public final String getRootDirName() {
        return m_RootDirName;
    }

    public final void setRootDirName( String rootDirName ) {
        m_RootDirName = rootDirName;
    }
    
    public final String getShareIP() {
	return m_ShareIP;
    }
    
    public final void setShareIP( String shareIP ) {
	m_ShareIP= shareIP;
    }
    
    public String getDeviceId() {
	return m_DeviceId;
    }

    public void setDeviceId( String deviceId ) {
	m_DeviceId = deviceId;
    }
    
    public String getAccessType() {
	return m_AccessType;
    }

    public void setAccessType( String accessType ) {
	m_AccessType = accessType;
    }
    
    public long getFilesScanned() {
	return m_FilesScanned;
    }


    public void setFilesScanned( long filesScanned ) {
	m_FilesScanned = filesScanned;
}

    

} // End class FileSystemInfo
