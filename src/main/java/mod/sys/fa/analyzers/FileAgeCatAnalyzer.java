package mod.sys.fa.analyzers;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;
import com.tektools.utils.StringUtils;
import com.tektools.utils.TimeConversions;

import data.sys.fa.FaModuleConstants;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.utils.FileAnalysisUtils;

import org.apache.log4j.Logger;

/**
 * FileAgeCatAnalyzer does the following:
 *
 * 1. Checks each file and checks for the most recently accessed/modified
 * 2. Works out the file count and the byte count for the file ages
 *
 */
public class FileAgeCatAnalyzer
    implements FaModuleConstants
{

    /**
     * Constants
     */
    private static final String CLASS_NAME_PREFIX = "FileAgeCatAnalyzer: ";

    private Logger m_Logger = Logger.getLogger(FileAgeCatAnalyzer.class.getName());

    /**
     * Continuously track the following attributes:
     * . The most recently accessed file
     * . The most recently modified file
     * . The volume of files by age category
     * . The folder count
     */
    private FileDescription  m_MostRecentlyAccessedFile = null;
    private FileDescription  m_MostRecentlyModifiedFile = null;

    /**
     * Cut off dates precomputed (dates after which files are considered to
     * fall into next category)
     */
    private long[]  m_CutOffDates = null;

    /**
     * Used to keep track of ages
     */
    private long[]  m_ModifiedFileCountTotals = null;
    private long[]  m_AccessFileCountTotals = null;
    private long[]  m_ModifiedFileByteTotals = null;
    private long[]  m_AccessFileByteTotals = null;
    private int[]   m_FileAgeCategories = null;

    private int m_NumCategories;
    private int m_XmlFlushRate;

    /**
     * Used for folder count
     */
    private int  m_FolderCount;

    /**
     * Categories are ages in days, and one extra slot past them catches everything older, so {30,
     * 90, 365} gives four slots. With null categories no totals or cut-offs are allocated,
     * addToCategory does nothing, and writeResultsToXml writes empty cats and totals.
     */
    public FileAgeCatAnalyzer(int[] fileAgeCategories, int xmlFlushRate)
    {
        m_FileAgeCategories = fileAgeCategories;
        m_XmlFlushRate = xmlFlushRate;
        if (m_FileAgeCategories != null)
        {
            m_NumCategories = m_FileAgeCategories.length + 1;
            m_ModifiedFileCountTotals = new long[m_NumCategories];
            m_AccessFileCountTotals = new long[m_NumCategories];
            m_ModifiedFileByteTotals = new long[m_NumCategories];
            m_AccessFileByteTotals = new long[m_NumCategories];
            initCutOffDates();
        }
    }

    /**
     * Directories only raise the folder count. Every other entry feeds the most-recent trackers
     * and both sets of age totals.
     */
    public void analyzeFile(FileDescription tmpFD)
    {
        // Folder count
        if (tmpFD.isDirectory())
        {
            m_FolderCount += 1;
        }
        else    // All else is a file
        {
            // Obtain and store the most recently accessed file
            checkAgainstRecentlyAccessedFile(tmpFD);
            // Obtain and store the most recently modified file
            checkAgainstRecentlyModifiedFile(tmpFD);
            // Add to the category count and volume
            addToCategory(tmpFD);
        }
    }

    /**
     * The comparison is strict, so when two files share the latest access time the first one seen
     * is kept.
     */
    protected void checkAgainstRecentlyAccessedFile(FileDescription tmpFD)
    {
        if ((m_MostRecentlyAccessedFile == null) ||
            (tmpFD.getLastAccessedTime() > m_MostRecentlyAccessedFile.getLastAccessedTime()))
        {
            m_MostRecentlyAccessedFile = tmpFD;
        }
    }

    /**
     * Same tie rule as for access time: the first file seen wins a tie.
     */
    protected void checkAgainstRecentlyModifiedFile(FileDescription tmpFD)
    {
        if ((m_MostRecentlyModifiedFile == null) ||
            (tmpFD.getLastModifiedTime() > m_MostRecentlyModifiedFile.getLastModifiedTime()))
        {
            m_MostRecentlyModifiedFile = tmpFD;
        }
    }

    /**
     * Each file is counted once in the access totals and once in the modify totals, and its size
     * is added to the matching byte total. The first slot whose cut-off the time exceeds wins, so
     * the slots only form age bands when the day values are ascending.
     */
    private void addToCategory(FileDescription tmpFD)
    {
        if (m_FileAgeCategories != null)
        {
            // Tracks whether the last access time fell into a category; if it
            // did not, the category of the last modified time is used instead.
            boolean accessTimeCatFound = false;
            // With cut-offs for {30, 90, 365} days, a file accessed 60 days ago fails index 0 (30
            // days back), passes index 1 and is counted there.
            for (int index = 0; index < m_NumCategories; index++)
            {
                if (tmpFD.getLastAccessedTime() > m_CutOffDates[index])
                {
                    accessTimeCatFound = true;
                    m_AccessFileCountTotals[index] += 1;
                    m_AccessFileByteTotals[index] += tmpFD.getFileSizeInBytes();
                    break;
                }
            }
            boolean modifiedTimeCatFound = false;
            for (int index = 0; index < m_NumCategories; index++)
            {
                if (tmpFD.getLastModifiedTime() > m_CutOffDates[index])
                {
                    modifiedTimeCatFound = true;
                    m_ModifiedFileCountTotals[index] += 1;
                    m_ModifiedFileByteTotals[index] += tmpFD.getFileSizeInBytes();

                    // No category was found for the last access time, so assign
                    // the access totals based on the last modified time.
                    if (!accessTimeCatFound)
                    {
                        // The last cut-off is 0, so the access loop finds no slot only when the
                        // access time is 0 or negative. Such a file takes the slot of its modified
                        // time instead.
                        m_Logger.warn(CLASS_NAME_PREFIX+
                                      "Encountered file with last access time -> "
                                      +tmpFD.getLastAccessedTime()+", file name -> "
                                      +tmpFD.getAbsoluteFileName()+", found last modified time,"
                                      +" assigning based on that time stamp.");
                        accessTimeCatFound = true;
                        m_AccessFileCountTotals[index] += 1;
                        m_AccessFileByteTotals[index] += tmpFD.getFileSizeInBytes();
                    }
                    break;
                }
            }
            // What if this file is older than oldest time cat? assign it there for either case
            if (!accessTimeCatFound)
            {
                // Reached only when both times are 0 or negative, since any positive time exceeds
                // the final cut-off of 0.
                m_Logger.warn(CLASS_NAME_PREFIX+"Encountered file with last access time -> "
                              +tmpFD.getLastAccessedTime()+", file name -> "
                              +tmpFD.getAbsoluteFileName()+", assigning to last category"
                              +" by default.");
                m_AccessFileCountTotals[m_NumCategories-1] += 1;
                m_AccessFileByteTotals[m_NumCategories-1] += tmpFD.getFileSizeInBytes();
            }
            if (!modifiedTimeCatFound)
            {
                // Reached only for a modified time of 0 or negative.
                m_Logger.warn(CLASS_NAME_PREFIX+"Encountered file with last modified time -> "
                              +tmpFD.getLastModifiedTime()+", file name -> "
                              +tmpFD.getAbsoluteFileName()+", assigning to last category"
                              +" by default.");
                m_ModifiedFileCountTotals[m_NumCategories-1] += 1;
                m_ModifiedFileByteTotals[m_NumCategories-1] += tmpFD.getFileSizeInBytes();
            }
            if (m_NumCategories == 0)
            {
                m_Logger.error(CLASS_NAME_PREFIX+"No age categories were found.");
            }
        }
    }

    /**
     * Cut-offs are fixed once at construction, so ages are measured from that moment rather than
     * from when each file is analysed. The final cut-off is 0, so every positive time finds a
     * slot.
     */
    private void initCutOffDates()
    {
        m_CutOffDates = new long[m_NumCategories];
        for (int index = 0; index < m_FileAgeCategories.length; index++)
        {
            m_CutOffDates[index] = getPreviousDate(m_FileAgeCategories[index]);
        }
        m_CutOffDates[m_NumCategories-1] = 0;
    }

    /**
     * Steps back whole calendar days in the default time zone and keeps the wall-clock time across
     * DST changes. For example, days=30 at noon gives noon thirty days earlier, as epoch
     * milliseconds.
     */
    private long getPreviousDate(int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -(days));
        return cal.getTimeInMillis();
    }

    /**
     * Writes the file_age_cat element with the directory count, the access and
     * modify totals per category and the most recently accessed/modified files.
     */
    public void writeResultsToXml(FileSystemInfo fileSysInfo, long faStartTimeInMs)
    {
        // Log the folder count before writing XML
        m_Logger.info(CLASS_NAME_PREFIX+"folder count for "+fileSysInfo.getRootDirName()+" is --> "+m_FolderCount);

        XmlPersistor facXmlPersistor = Module.getPersistorProvider().
            getXmlPersistor("fileagecat");

        facXmlPersistor.setFlushRate(m_XmlFlushRate);
        facXmlPersistor.startDocument();
        StringBuffer fileAgeCategories = new StringBuffer();
        // Joins the day values with commas, so {30, 90, 365} becomes "30,90,365".
        for (int index = 0; (m_FileAgeCategories != null) && (index < m_FileAgeCategories.length); index++)
        {
            fileAgeCategories.append(Integer.toString(m_FileAgeCategories[index]));
            if ((index + 1) < m_FileAgeCategories.length)
                fileAgeCategories.append(",");
        }
        // Writing to file_age_cat tag
        Map attribs = new HashMap();
        // These attributes are common to every file system type. Only types 1, 2 and 3 add
        // location attributes below; any other type writes the common ones alone.
        attribs.put("fs_type", FileAnalysisUtils.getFSTypeString(fileSysInfo.getFSType()));
        attribs.put("root_dir_name", fileSysInfo.getRootDirName());

        attribs.put("cats", fileAgeCategories.toString());
        attribs.put("time", Long.toString(faStartTimeInMs));
        attribs.put("offset", Long.toString(TimeConversions.getZoneDstOffsetInMs()));

        // 3: file share
        if (fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE)
        {
            String sharePath = null;
            sharePath = fileSysInfo.getAbsolutePath();

            // Any share path beginning with "ttnull" is reported as just that prefix.
            if (sharePath.startsWith("ttnull"))
            {
                sharePath = "ttnull";
            }

            attribs.put("share_path", sharePath);
            attribs.put("base_share_name", fileSysInfo.getName());
            attribs.put("share_level", Integer.toString(fileSysInfo.getLevel()));
            attribs.put("ip_address", fileSysInfo.getShareIP());
            attribs.put("remote_device_id", fileSysInfo.getDeviceId());
            attribs.put("access_type", fileSysInfo.getAccessType());
        }
        // 1: local drive, 2: directory drive
        else if ((fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_SHARE_TYPE) ||
                 (fileSysInfo.getFSType() == CONSTANTS_FA_LOCAL_PATH_TYPE))
        {
            attribs.put("path", fileSysInfo.getAbsolutePath());
            attribs.put("name", fileSysInfo.getName());
            attribs.put("level", new Integer(fileSysInfo.getLevel()).toString());
        }
        // Children are written in a fixed order: directory, access_totals, modify_totals, then
        // last_access and last_modify when present.
        facXmlPersistor.writeStartElement("file_age_cat", attribs);

        // Writing out the directory tag
        attribs.clear();
        attribs.put("count", Integer.toString(m_FolderCount));
        facXmlPersistor.writeEmptyElement("directory", attribs);

        // Generating and writing out the totals
        StringBuffer modifiedFileCountTotals = new StringBuffer();
        StringBuffer accessedFileCountTotals = new StringBuffer();
        StringBuffer modifiedFileByteTotals = new StringBuffer();
        StringBuffer accessedFileByteTotals = new StringBuffer();
        // Each totals list has one more entry than cats, the last being the catch-all slot; four
        // slots give a list such as "5,2,0,9".
        for (int index = 0; index < m_NumCategories; index++)
        {
            modifiedFileCountTotals.append(Long.toString(m_ModifiedFileCountTotals[index]));
            accessedFileCountTotals.append(Long.toString(m_AccessFileCountTotals[index]));
            modifiedFileByteTotals.append(Long.toString(m_ModifiedFileByteTotals[index]));
            accessedFileByteTotals.append(Long.toString(m_AccessFileByteTotals[index]));
            if ((index + 1) < m_NumCategories)
            {
                modifiedFileCountTotals.append(",");
                accessedFileCountTotals.append(",");
                modifiedFileByteTotals.append(",");
                accessedFileByteTotals.append(",");
            }
        }
        // access totals tag
        attribs.clear();
        attribs.put("file_count_totals", accessedFileCountTotals.toString());
        attribs.put("file_byte_totals", accessedFileByteTotals.toString());
        facXmlPersistor.writeEmptyElement("access_totals", attribs);

        // modify totals tag
        attribs.clear();
        attribs.put("file_count_totals", modifiedFileCountTotals.toString());
        attribs.put("file_byte_totals", modifiedFileByteTotals.toString());
        facXmlPersistor.writeEmptyElement("modify_totals", attribs);

        // file last accessed tag
        if (m_MostRecentlyAccessedFile != null)
        {
            // last_access and last_modify are written only when at least one non-directory entry
            // was analysed.
            attribs.clear();
            attribs.put("accessed", Long.toString(m_MostRecentlyAccessedFile.getLastAccessedTime()));
            String mostRecentlyAccessedFile =  m_MostRecentlyAccessedFile.getAbsoluteFileName();
            // Swapping file system ID with absolutePath for the lastAccessedFile
            if (fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE)
            {
                // For shares, the file system ID inside the stored name is replaced by the share's
                // absolute path, so the reported name uses the share path.
                mostRecentlyAccessedFile = StringUtils.replaceString(mostRecentlyAccessedFile,
                                                                           fileSysInfo.getFileSystemID(),
                                                                           fileSysInfo.getAbsolutePath(),
                                                                           false);
            }
            attribs.put("name", mostRecentlyAccessedFile);
            facXmlPersistor.writeEmptyElement("last_access", attribs);
        }

        // file last modified tag
        if (m_MostRecentlyModifiedFile != null)
        {
            attribs.clear();
            attribs.put("modified", Long.toString(m_MostRecentlyModifiedFile.getLastModifiedTime()));
            String mostRecentlyModifiedFile = m_MostRecentlyModifiedFile.getAbsoluteFileName();
            // Swapping file system ID with absolutePath for the lastModifiedFile
            if (fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE)
            {
                mostRecentlyModifiedFile = StringUtils.replaceString(mostRecentlyModifiedFile,
                                                                            fileSysInfo.getFileSystemID(),
                                                                            fileSysInfo.getAbsolutePath(),
                                                                            false);
            }
            attribs.put("name", mostRecentlyModifiedFile);
            facXmlPersistor.writeEmptyElement("last_modify", attribs);
        }

        facXmlPersistor.writeEndElement("file_age_cat");
        facXmlPersistor.endDocument();
    }
}
