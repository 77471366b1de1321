/*
 * Turns each parsed file-listing record into a FileDescription and hands it to the owning
 * OSFileAnalysis through persistFDToIncEnc. handleParsedData drives the flow: it picks the
 * directory or file name path, reads every attribute through overridable getters keyed by that
 * path's record and primary key, drops records with any null attribute, and on Unix skips repeat
 * hard links. The inode cache and the m_FirstFile flag carry state from one call to the next. The
 * last six getters return fixed defaults.
 */
package mod.sys.fa;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataHandler;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.utils.os.OSUtils;

import data.sys.fa.FaModuleConstants;

import java.io.File;

import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.InodeInfo;
import mod.sys.fa.utils.GenericCache;

import org.apache.log4j.Logger;

public abstract class DataHandler_FA extends DataHandler implements FaModuleConstants {

    private static final String CLASS_NAME_PREFIX = "DataHandler_FA: ";
    
    /**
     * Logging interval for the inode cache: a summary is logged when the count of page-file
     * entries is a nonzero multiple of this value, e.g. 2500 or 5000.
     */
    private static int RUNNING_DUP_HARD_LINK_MOD_VAL_PAGEFILE = 2500;

    private Logger m_Logger = Logger.getLogger(DataHandler_FA.class.getName());

    /**
     * True until the first name ending in a separator is handled; set back to true whenever a
     * record has no name path, so the next listing again gets the root collapse and the cache
     * flush.
     */
    private boolean m_FirstFile = true;

    protected OSFileAnalysis m_OsFaInstance = null;

    /**
     * Maps inode numbers to InodeInfo for hard-link dedup; it is created and started only on Unix
     * and stays null elsewhere.
     */
    protected GenericCache m_InodeInfoCache = null;
    
    protected DataHandler_FA(GenericParserModule gpm, ParserMgr parserMgr, Callback cb,
            OSFileAnalysis osFaInstance, String name) throws ParserNotFoundException {
        super(gpm, parserMgr, cb, name);

        m_OsFaInstance = osFaInstance;
        
        if (OSUtils.isOSUnix()) {
            // Capacity and flush rate come from the owning instance's config info.
            m_InodeInfoCache = new GenericCache(m_OsFaInstance.m_FaConfigInfo.
                    getInodeNumCacheMaxNumEntries(), "inode_num_pf", m_OsFaInstance.m_FaConfigInfo.
                    getDpFlushRate());
            m_InodeInfoCache.start();        
        }
    }

    protected void handleParsedData() {
        boolean isDirectory = false;
        String fileName;
        String fileSizeInBytes;
        String owner;
        String fileLastAccessed;
        String fileLastModified;
        String fileCreated;
        String fileCompressStatus;
        String fileCompressSizeInBytes;
        String fileArchiveStatus;
        String directoryIndicator;
        String recordName;
        String primaryKeyName;
        String inodeNum;
        String hardLinkCount;
        
        // A non-null directory indicator switches the name lookup from file_name to directory_name
        // and marks the record as a directory before any other field is read.
        directoryIndicator = getDirectoryIndicator();
        DataPath fileNameDP = null;
        if (directoryIndicator != null) { // then we got a directory
            fileNameDP = getDirectoryName();
            isDirectory = true;
        } else {
            fileNameDP = getFileName();
        }

        if (fileNameDP != null) {
            recordName = fileNameDP.getRecordName();
            primaryKeyName = fileNameDP.getPrimaryKeyName();
            fileName = fileNameDP.getValue();

            // A trailing separator also marks a directory. Only for the first such name, a doubled
            // root "//" on Unix is collapsed to "/", and the inode cache is emptied, so each listing
            // counts its own hard links.
            if (fileName.endsWith(File.separator)) {
                if (m_FirstFile) {
                    // With separator "/", a name of "//" becomes "/", while "/usr/" is left
                    // unchanged.
                    if (fileName.equals(File.separator + File.separator)) {
                        fileName = File.separator;
                    }
                    m_FirstFile = false;
                    if (m_InodeInfoCache != null) m_InodeInfoCache.flushEntries();
                }
                isDirectory = true;
            }

            // Each getter gets the name path's record and primary key, so it reads fields of the
            // same record; isDirectory lets the directory-aware getters return fixed values
            // instead, e.g. size "0" and owner "N/A".
            owner = getOwner(recordName, primaryKeyName, isDirectory);
            fileSizeInBytes = getFileSizeInBytes(recordName, primaryKeyName, isDirectory);
            fileLastAccessed = getFileLastAccessed(recordName, primaryKeyName, isDirectory);
            fileLastModified = getFileLastModified(recordName, primaryKeyName, isDirectory);
            fileCreated = getFileCreated(recordName, primaryKeyName, isDirectory);
            fileCompressStatus = getFileCompressStatus(recordName, primaryKeyName, isDirectory);
            fileCompressSizeInBytes = getFileCompressSizeInBytes(recordName, primaryKeyName, isDirectory);
            fileArchiveStatus = getFileArchiveStatus(recordName, primaryKeyName, isDirectory);
            inodeNum = getInodeNum(recordName, primaryKeyName, isDirectory);
            hardLinkCount = getHardLinkCount(recordName, primaryKeyName, isDirectory);

            // A record is kept only if all eleven values are non-null; one missing field drops the
            // whole record with a warning, and nothing is persisted.
            if (fileName != null && fileSizeInBytes != null && owner != null && fileLastAccessed != null && fileLastModified != null && fileCreated != null && fileCompressStatus != null && fileCompressSizeInBytes != null && fileArchiveStatus != null && inodeNum != null && hardLinkCount != null) {
                boolean analyzeFile = true;
                // Only non-directory entries with more than one link go through dedup. With the
                // default getHardLinkCount of "0", parseLong gives 0 and the branch is skipped; a
                // non-numeric count throws NumberFormatException here.
                if (OSUtils.isOSUnix() && !isDirectory && (Long.parseLong(hardLinkCount) > 1)) {
                    if (m_Logger.isDebugEnabled()) {
                        m_Logger.debug(CLASS_NAME_PREFIX + "hardLinkCount greater than one, hard link count -> " + hardLinkCount 
                                + ", checking if duplicate, inodeNum -> " + inodeNum);
                    }
                    // The inode string is parsed to a Long key. The result is false when this
                    // inode was already seen since the last flush, so only the first path per
                    // inode is persisted.
                    analyzeFile = checkForDuplicateHardLink(new Long(inodeNum), fileName);
                }
                
                if (analyzeFile){
                    // Size and the three times are parsed as longs, and the times are multiplied
                    // by 1000, e.g. 1200 becomes 1200000. Owner is passed on, but the compress and
                    // archive values are only null-checked.
                    FileDescription tmpFD = new FileDescription(fileName, isDirectory, owner, 
                                                                Long.parseLong(fileSizeInBytes),
                            Long.parseLong(fileLastAccessed) * 1000, Long.parseLong(fileLastModified) * 1000,
                            Long.parseLong(fileCreated) * 1000);
                    m_OsFaInstance.persistFDToIncEnc(tmpFD);
                }
            } else {
                m_Logger.warn(CLASS_NAME_PREFIX + "Null entry encountered: fileName ->" + fileName + ", fileSizeInBytes -> " + fileSizeInBytes + ", owner -> " + owner + ", fileLastAccessed -> " + fileLastAccessed + ", fileLastModified -> " + fileLastModified + ", fileCreated -> " + fileCreated + ", fileCompressStatus -> " + fileCompressStatus + ", fileCompressSizeInBytes" + fileCompressSizeInBytes + ", fileArchiveStatus -> " + fileArchiveStatus + ", inodeNum -> " + inodeNum + ", hardLinkCount -> " + hardLinkCount);
            }
        } else {
            m_FirstFile = true;
            m_Logger.warn(CLASS_NAME_PREFIX + "Null DataPath encountered.");
        }
    }
    
    /**
     * Records inode sightings and tells whether the file should be analyzed. The first sighting
     * stores an InodeInfo with count 1 and returns true; each later sighting stores count plus one
     * and returns false. For inode 42 seen three times, the calls return true, false, false and
     * leave count 3. Requires the cache, which exists only on Unix.
     */
    protected boolean checkForDuplicateHardLink(Long inodeNum, String fileName) {
        boolean retAnalyzeFile = true;
        InodeInfo inodeInfo = (InodeInfo)m_InodeInfoCache.getEntry(inodeNum);
        if (inodeInfo == null) { // new duplicate hard link
            if (m_Logger.isDebugEnabled())  {
                m_Logger.debug(CLASS_NAME_PREFIX + "New duplicate hardlink encountered and added to cache, file name -> " 
                        + fileName + ", inodeNum -> " + inodeNum );
            }
            m_InodeInfoCache.addEntry(inodeNum, new InodeInfo(inodeNum, 1));
            // Checked only when a new inode is added. The nonzero test stops a log line while the
            // page file is empty, since 0 % 2500 is 0.
            if ((m_InodeInfoCache.getNumPageFileEntries() % RUNNING_DUP_HARD_LINK_MOD_VAL_PAGEFILE == 0 &&
                    m_InodeInfoCache.getNumPageFileEntries() != 0))
            {
                m_Logger.info(CLASS_NAME_PREFIX + "Inode info cache details: number of memory entries -> " 
                +m_InodeInfoCache.getNumOccupiedEntries() +", number page file entries -> " +  m_InodeInfoCache.getNumPageFileEntries() );
            }
        } else { // previous encountered hard link
            long tmpLinkCount = inodeInfo.getLinkCount(); // get the count, increment by one and re-insert directly into cache
            tmpLinkCount++;
            if (m_Logger.isDebugEnabled())  {
                m_Logger.debug(CLASS_NAME_PREFIX + "Previously encountered duplicate hard link found, incrementing link count, "
                + "file name -> " + fileName + 
                        ", inodeNum -> " + inodeNum  + ", new link count -> " + tmpLinkCount); 
            }
            // A new InodeInfo with the incremented count is added under the same inode key,
            // instead of changing the fetched object.
            m_InodeInfoCache.addEntry(inodeNum, new InodeInfo(inodeNum, tmpLinkCount));
            retAnalyzeFile = false;
        }
        return retAnalyzeFile;
    }

    public DataPath getFileName() {
        return m_Parser.getValue("file_name");
    }

    /**
     * Directories get the fixed owner "N/A". Files read the owner field of the same record; a
     * missing field yields null, which makes handleParsedData drop the record.
     */
    public String getOwner(String recordName, String primaryKeyName, boolean isDirectory) {
        String retStr = null;
        if (isDirectory) {
            retStr = "N/A"; // this may have to be changed
        } else {
            DataPath owner = m_Parser.getValue(recordName, primaryKeyName, "owner");
            if (owner != null) {
                retStr = owner.getValue();
            }
        }
        return retStr;
    }

    /**
     * Same pattern as getOwner: directories get "0", and files read file_size_in_bytes or yield
     * null when it is absent.
     */
    public String getFileSizeInBytes(String recordName, String primaryKeyName, boolean isDirectory) {
        String retStr = null;
        if (isDirectory) {
            retStr = "0"; // this may have to be changed
        } else {
            DataPath fileSizeInBytes = m_Parser.getValue(recordName, primaryKeyName,
                    "file_size_in_bytes");
            if (fileSizeInBytes != null) {
                retStr = fileSizeInBytes.getValue();
            }
        }
        return retStr;
    }

    /**
     * Directories get "0"; files read file_last_accessed or yield null.
     */
    public String getFileLastAccessed(String recordName, String primaryKeyName, boolean isDirectory) {
        String retStr = null;
        if (isDirectory) {
            retStr = "0"; // this may have to be changed
        } else {
            DataPath fileLastAccessed = m_Parser.getValue(recordName, primaryKeyName,
                    "file_last_accessed");
            if (fileLastAccessed != null) {
                retStr = fileLastAccessed.getValue();
            }
        }
        return retStr;
    }

    /**
     * Directories get "0"; files read file_last_modified or yield null.
     */
    public String getFileLastModified(String recordName, String primaryKeyName, boolean isDirectory) {
        String retStr = null;
        if (isDirectory) {
            retStr = "0"; // this may have to be changed
        } else {
            DataPath fileLastModified = m_Parser.getValue(recordName, primaryKeyName,
                    "file_last_modified");
            if (fileLastModified != null) {
                retStr = fileLastModified.getValue();
            }
        }
        return retStr;
    }

    /**
     * This and the getters below ignore their arguments and return constants. The "0" values parse
     * as zero in handleParsedData, and the "N/A" values are only null-checked.
     */
    public String getFileCreated(String recordName, String primaryKeyName, boolean isDirectory) {
        return new String("0");
    }

    public String getFileCompressStatus(String recordName, String primaryKeyName, boolean isDirectory) {
        return new String("N/A");
    }

    public String getFileCompressSizeInBytes(String recordName, String primaryKeyName, boolean isDirectory) {
        return new String("0");
    }

    public String getFileArchiveStatus(String recordName, String primaryKeyName, boolean isDirectory) {
        return new String("N/A");
    }

    public String getInodeNum(String recordName, String primaryKeyName, boolean isDirectory) {
        return new String("0");
    }
    
    /**
     * With "0" as the count, the Unix hard-link dedup never triggers unless a subclass overrides
     * this.
     */
    public String getHardLinkCount(String recordName, String primaryKeyName, boolean isDirectory) {
        return new String("0");
    }    

    /**
     * Stops the cache started in the constructor; that cache exists only on Unix.
     */
    public void stopInodeInfoCache() {
        m_InodeInfoCache.stop();    
    }
    
    private DataPath getDirectoryName() {
        return m_Parser.getValue("directory_name");
    }

    /**
     * Returns the indicator's string value, or null when the parser has no directory_indicator,
     * which handleParsedData treats as a file record.
     */
    private String getDirectoryIndicator() {
        String retStr = null;
        DataPath directoryIndicator = m_Parser.getValue("directory_indicator");
        if (directoryIndicator != null) {
            retStr = directoryIndicator.getValue();
        }
        return retStr;
    }

}
