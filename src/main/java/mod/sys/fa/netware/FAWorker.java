/*
 * Walks a directory tree rooted at the configured file system path and reports each directory and
 * file to a mock parser as "netwareDirInfo" and "netwareFileInfo" records. Paths and modification
 * times are gathered into 4096-slot buffers. Whenever a buffer fills, or a top-level subtree is
 * finished, the batch goes to a native statistics call whose result arrays supply owner ids,
 * sizes, and access and creation times. Owner names are resolved and cached per id. All state is
 * static and shared, so the constructor and setFileSystemID must run before gatherFileBasedData,
 * the entry point that runs a whole pass and logs how long it took.
 */
package mod.sys.fa.netware;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;
import com.tektools.agent.shared.netware.jni.AgentJNIWrapper;

import data.sys.fa.FaModuleConstants;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Stack;

import org.apache.log4j.Logger;

public class FAWorker implements FaModuleConstants
{
    private static final String CLASS_NAME_PREFIX = "FAWorker: ";

    public static final int BUFFER_SIZE = 4096;
    /**
     * Number of filled slots in the name and modification-time buffers; analyzeFile advances it
     * and every flush resets it to 0.
     */
    public static int bufferCounts_ = 0;
    public static final String UNKNOWN_USER = "unknown user";
    public static final String DIR_INDICATOR = "Directory";

    /**
     * Created on the first gatherFileBasedData and reused by every later run.
     */
    private static AgentJNIWrapper m_JniWrapper = null;

    /**
     * Count of files queued during the current pass; it is reset at the start of each run and
     * reported by printTimeDiff.
     */
    private static long fileNumber_ = 0;
    /**
     * Wall-clock milliseconds around a run: startTime_ is set in gatherFileBasedData and
     * finishTime_ in printTimeDiff.
     */
    public static long startTime_, finishTime_;

    // Store fileid/userName relationship
    private static Hashtable fileidUserName_ = new Hashtable();

    // Buffers filled for the native file statistics call
    private static String[] nameBuffer_;
    /**
     * Allocated alongside the name buffer but never written in this class; its entries are only
     * read after the native call.
     */
    private static long[] sizeBuffer_;
    /**
     * Owner id, creation time and access time arrays are reallocated to the batch size in
     * analyzeBuffer before each native call.
     */
    private static long[] ownerIdBuffer_;
    private static long[] mTimeBuffer_;
    private static long[] aTimeBuffer_;
    private static long[] cTimeBuffer_;

    // Stacks to hold all the directories to be processed
    private static Stack directories_ = new Stack();
    /**
     * topLevelDirectories_ holds the root's immediate subdirectories, and directories_ holds the
     * pending directories of the subtree being walked.
     */
    private static Stack topLevelDirectories_ = new Stack();

    /**
     * Set by the constructor; because these are static, the objects from the most recently
     * constructed FAWorker are the ones every method uses.
     */
    private static GenericParserModule m_GPM;
    private static Callback m_MockCallback;
    private static MockParser m_MockParser;
    private static String m_FileSystemID;


    // ========================================
    // Constructors
    // ========================================

    public FAWorker(GenericParserModule gpm, MockParser mp, MockCallback mc)
    {
        m_GPM = gpm;
        m_MockParser = mp;
        m_MockCallback = mc;
        // Each new worker clears the root path, so setFileSystemID must be called after
        // construction and before a run.
        m_FileSystemID = "";
    }


    public void setFileSystemID(String fileSystemID)
    {
        // This path becomes the root that analyzeFiles opens and that log messages name.
        m_FileSystemID = fileSystemID;
    }



    /**
     * Runs one full pass: resets counters and buffers, and clears the owner-name cache so names
     * are looked up fresh for this run. It then makes sure the native wrapper exists, walks the
     * tree, pushes the records and logs the elapsed time.
     */
    public static void gatherFileBasedData()
    {
        bufferCounts_ = 0;
        nameBuffer_ = new String[BUFFER_SIZE];
        sizeBuffer_ = new long[BUFFER_SIZE];
        mTimeBuffer_ = new long[BUFFER_SIZE];
        fileNumber_ = 0;
        if (fileidUserName_ == null)
        {
            fileidUserName_ = new Hashtable();
        }
        fileidUserName_.clear();
        
        Logger.getLogger(FAWorker.class.getName()).info(CLASS_NAME_PREFIX + "gatherFileBasedData(): rootDir-->" + m_FileSystemID);
        Logger.getLogger(FAWorker.class.getName()).debug(CLASS_NAME_PREFIX + "Instantiating JNIWrapper object");        
        if (m_JniWrapper == null)
        {
            m_JniWrapper = new AgentJNIWrapper();
        }
        Logger.getLogger(FAWorker.class.getName()).debug(CLASS_NAME_PREFIX + "Instantiated JNIWrapper object");
        startTime_ = System.currentTimeMillis();
        Logger.getLogger(FAWorker.class.getName()).debug(CLASS_NAME_PREFIX + "FileAnalysis Start Time-->" + startTime_);
        
        // The parser stays flagged unfinished for the whole walk, while each record is handed on
        // as soon as it is added. The flag is set to finished before the last handleParsedData
        // call.
        m_MockParser.setIsParserFinished(false);
        analyzeFiles();     
        m_MockParser.setIsParserFinished(true);
        
        m_GPM.handleParsedData(m_MockCallback, new String[] { "netwareFileInfo" }); 
        printTimeDiff(m_FileSystemID);
            
    }

    /**
     * Emits one "netwareFileInfo" record keyed by the full path, with numbers written as decimal
     * strings. The record is handed on immediately rather than at the end of the batch.
     */
    private static void addFDToParser(String fileName, String ownerName, long size, long creationTime, long accessTime, long modTime)
    {
            String primaryKey = fileName;

            m_MockParser.addValue("netwareFileInfo", primaryKey, "file_name", fileName, false);
            m_MockParser.addValue("netwareFileInfo", primaryKey, "owner", ownerName, false);            
            m_MockParser.addValue("netwareFileInfo", primaryKey, "file_size_in_bytes", Long.toString(size), false);
            m_MockParser.addValue("netwareFileInfo", primaryKey, "file_created", Long.toString(creationTime), false);    
            m_MockParser.addValue("netwareFileInfo", primaryKey, "file_last_accessed", Long.toString(accessTime), false);
            m_MockParser.addValue("netwareFileInfo", primaryKey, "file_last_modified", Long.toString(modTime), false);
            m_GPM.handleParsedData(m_MockCallback, new String[] { "netwareFileInfo" });      
        
    }

     /**
      * Emits a "netwareDirInfo" record keyed by the absolute directory path with the fixed
      * indicator "Directory", and hands it on immediately.
      */
     private static void addDirInfoToParser(String dirName)
    {
        
            String primaryKey = dirName;
            
            m_MockParser.addValue("netwareDirInfo", primaryKey, "directory_indicator", "Directory", false);            
                m_MockParser.addValue("netwareDirInfo", primaryKey, "directory_name", dirName, false);    
            Logger.getLogger(FAWorker.class.getName()).debug(CLASS_NAME_PREFIX + "is Parser finished-->" + m_MockParser.isParserFinished());
            m_GPM.handleParsedData(m_MockCallback, new String[] { "netwareDirInfo" });      
        
    }


    // ========================================
    // other/static methods
    // ========================================

    /**
     * Log how long the analysis took.
     */
    protected static void printTimeDiff(String root)
    {
        finishTime_ = System.currentTimeMillis();
        // Elapsed time is reported in the largest non-zero unit using truncating division. For
        // 125000 ms the minutes value is 2, so that branch wins; for 45300 ms the minutes value is
        // 0 and the seconds value is 45. With zero elapsed time, only the file-count line is
        // logged.
        long diffTime_min = (finishTime_ - startTime_) / 1000 / 60;
        long diffTime_sec = (finishTime_ - startTime_) / 1000;
        long diffTime = (finishTime_ - startTime_);

        Logger.getLogger(FAWorker.class.getName()).info(CLASS_NAME_PREFIX + "printTimeDiff()-->There are " + fileNumber_ + " on " + root);

        String str = null;
        if (diffTime_min != 0)
        {
            str = "No of " + diffTime_min + " minutes to finish Analyzing " + fileNumber_ + " files";
            // Only the minutes case also prints to standard output.
            System.out.println(str);
            Logger.getLogger(FAWorker.class.getName()).info(CLASS_NAME_PREFIX + "printTimeDiff()-->" + str);
        }
        else if (diffTime_sec != 0)
        {
            str = "No of " + diffTime_sec + " seconds to finish Analyzing " + fileNumber_ + " files";
            Logger.getLogger(FAWorker.class.getName()).info(str);
        }
        else if (diffTime != 0)
        {
            str = "No of " + diffTime + " microseconds to finish Analyzing " + fileNumber_ + " files";
            Logger.getLogger(FAWorker.class.getName()).info(str);
        }
    } // printTimeDiff


    /**
     * Do the analysis on the files and subdirectories under
     * directory m_FileSystemID.
     */
    protected static void analyzeFiles()
    {
        // Files in the root go straight into the buffer, while root subdirectories are stacked and
        // each is walked with an explicit stack, so deep trees do not grow the call stack.
        File rootDir = new File(m_FileSystemID);
        if ((rootDir != null) && (rootDir.isDirectory()))
        {
            File tlNextFile = null;
            // A null listing means the root could not be read; the run stops before reporting
            // anything.
            String[] tlFiles = rootDir.list();
            if (tlFiles == null)
            {
                Logger.getLogger(FAWorker.class.getName()).warn(CLASS_NAME_PREFIX + "Unable to gather Top Level directories in the Root Directory-->" + rootDir.getName());
                Logger.getLogger(FAWorker.class.getName()).warn(CLASS_NAME_PREFIX + "File Analysis Aborted!!");
                return;
            }
            addDirInfoToParser(rootDir.getAbsolutePath());
            // Sorting fixes the order of root files in the buffer. Subdirectories come off the
            // stack in reverse, so with names a, b and c the subtree c is walked first.
            Arrays.sort(tlFiles);
            for (int i = 0; i < tlFiles.length; i++)
            {
                // Construct the file structure
                tlNextFile = new File(rootDir.getAbsolutePath() + File.separator + tlFiles[i]);
                if (tlNextFile.isDirectory())
                {
                    // Add it to the stack
                    topLevelDirectories_.push(tlNextFile);
                }
                else
                {
                    // Every non-directory entry in the root is counted, while inside subtrees only
                    // entries for which isFile is true are counted.
                    analyzeFile(tlNextFile);
                    fileNumber_++;
                }
            }

            // Check for the top level directories in the Root Directory
            if (topLevelDirectories_ != null)
            {
                Logger.getLogger(FAWorker.class.getName()).info(CLASS_NAME_PREFIX + "Number of top level directories in mountpoint --> " + m_FileSystemID + " " + topLevelDirectories_.size());
                while (!topLevelDirectories_.empty())
                {
                    Object topLevelDir = topLevelDirectories_.pop();
                    if ((topLevelDir == null) || !(topLevelDir instanceof File)) continue;
                    Logger.getLogger(FAWorker.class.getName()).info(CLASS_NAME_PREFIX + "Analyzing Top level directory " + topLevelDir + " in mountpoint --> " + m_FileSystemID);

                    // Walk the whole tree under this top level directory,
                    // using the stack instead of recursion.
                    directories_.push(topLevelDir);
                    while (!directories_.empty())
                    {
                        Object dirObj = directories_.pop();
                        if (!(dirObj instanceof File)) continue;
                        File dir = (File)dirObj;
                        String[] files = dir.list();
                        // An unreadable directory gets no record, and its contents are not
                        // visited.
                        if (files == null) continue;
                        Arrays.sort(files);
                        // Report the directory to the parser
                        
                        addDirInfoToParser(dir.getAbsolutePath());
                        Logger.getLogger(FAWorker.class.getName()).debug(CLASS_NAME_PREFIX + " Added directory " + dir.getAbsolutePath() + " to the parser");
                        
                        for (int i = 0; (files != null) && (i < files.length); i++)
                        {
                          
                        	// construct the file structure
                            File nextFile = new File(dir.getAbsolutePath() + File.separator + files[i]);
                                                                 
                            // Subdirectories are pushed and handled later, which makes the walk
                            // depth-first; entries that are neither a directory nor a regular file
                            // are ignored.
                            if (nextFile.isDirectory())     
                            {
                            	// if the file is a directory push this 
                            	// directory file onto the Stack.
                            	
                                directories_.push(nextFile);
                            }
                            else if (nextFile.isFile())
                            {
                                fileNumber_++;
                                analyzeFile(nextFile);
                              
                            }
                        } // for files
                    } // while directories

                    ownerIdBuffer_ = new long[bufferCounts_];
                    cTimeBuffer_ = new long[bufferCounts_];
                    aTimeBuffer_ = new long[bufferCounts_];
                    Logger.getLogger(FAWorker.class.getName()).debug(CLASS_NAME_PREFIX + "bufferCounts-->" + bufferCounts_);
                    // Flushes whatever is still buffered after each top-level subtree. Root files
                    // not yet flushed go out with the first subtree's batch.
                    analyzeBuffer(bufferCounts_);
                    bufferCounts_ = 0;
                } // while topLevelDirectories_
                // Root files of a root with no subdirectory are still in the buffer.
                analyzeBuffer(bufferCounts_);
                bufferCounts_ = 0;
            } // if topLevelDirectories_
        } // if rootDir.isDirectory
        else
        {
            // Reached when the root path exists but is not a directory.
            Logger.getLogger(FAWorker.class.getName()).warn(CLASS_NAME_PREFIX + "Root Directory is null or not a directory-->" + rootDir.getName());
            Logger.getLogger(FAWorker.class.getName()).warn(CLASS_NAME_PREFIX + "File Analysis Aborted!!");
        }
    } // analyzeFiles


    /* Save a file pathname in the nameBuffer */
    protected static void analyzeFile(File f)
    {
        if (f == null)
        {
            return;
        }
        Logger.getLogger(FAWorker.class.getName()).debug(CLASS_NAME_PREFIX + "Analyzing File-->" + f.getAbsolutePath());
        // The path and its modification time in milliseconds share a slot index, and the native
        // result arrays are read at that same index.
        nameBuffer_[bufferCounts_] = f.getAbsolutePath();
        mTimeBuffer_[bufferCounts_] = f.lastModified();
        bufferCounts_++;
        // When the 4096th slot is filled, the whole buffer is flushed at once. The counter is
        // reset first and fresh arrays replace the old ones afterwards, so the next file lands in
        // slot 0 of an empty buffer.
        if (bufferCounts_ == BUFFER_SIZE)
        {
            bufferCounts_ = 0;

            // Buffer is full, process it before collecting more
            analyzeBuffer(BUFFER_SIZE);

            nameBuffer_ = new String[BUFFER_SIZE];
            sizeBuffer_ = new long[BUFFER_SIZE];
            mTimeBuffer_ = new long[BUFFER_SIZE];
        }
    } // analyzeFile()


    /* Get some Info from the Netware Kernel-Level API.*/
    public static void analyzeBuffer(int fileCounts)
    {
        // Sized to this batch, while sizeBuffer_ keeps its 4096 length.
        ownerIdBuffer_ = new long[fileCounts];
        cTimeBuffer_ = new long[fileCounts];
        aTimeBuffer_ = new long[fileCounts];
        Logger.getLogger(FAWorker.class.getName()).info(CLASS_NAME_PREFIX + "Before calling jni_.getFileStatistic");
        // Passes the batch count with the path buffer and five result arrays. After it returns,
        // owner ids, access times, creation times and sizes are read from those arrays at each
        // path's index.
        m_JniWrapper.getFileStatistic(fileCounts, nameBuffer_, ownerIdBuffer_, aTimeBuffer_, cTimeBuffer_, sizeBuffer_);
        Logger.getLogger(FAWorker.class.getName()).info(CLASS_NAME_PREFIX + "after calling jni_.getFileStatistic");

        String fileName;
        long size, userId;
        long creationTime, accessTime, modTime;
        long preAccessTime = 0;
        long preModTime = 0;
        String ownerName = null;
        for (int i = 0; i < fileCounts; i++)
        {
            fileName = nameBuffer_[i];
            // Slots without a path are skipped.
            if (fileName == null)
            {
                continue;
            }
            userId = ownerIdBuffer_[i];
            size = sizeBuffer_[i];
            creationTime = cTimeBuffer_[i];
            accessTime = aTimeBuffer_[i];
            // Modification time comes from File.lastModified and is converted to seconds, so
            // 1500999 ms becomes 1500. Creation and access times are passed on exactly as the
            // native call left them.
            modTime = mTimeBuffer_[i] / 1000L;    // To seconds from milliseconds
            try
            {
                // Id 0 always maps to "unknown user", so no native name lookup is made for it.
                if (userId == 0)
                {
                    fileidUserName_.put(new Long(userId), UNKNOWN_USER);
                }

                ownerName = (String)fileidUserName_.get(new Long(userId));
                if (ownerName == null)
                {
                    // The first time a non-zero id is seen in a run, its name is fetched natively
                    // and a null result becomes "unknown". The cache then serves every later file
                    // with the same id.
                    ownerName = m_JniWrapper.getFileOwnerName(userId);
                    if (ownerName == null)
                    {
                        ownerName = "unknown";
                    }
                    // Everything after the first "CN=" is kept when something follows it, so
                    // "CN=admin.O=corp" becomes "admin.O=corp"; a name ending in "CN=" is left
                    // whole.
                    int pos = ownerName.indexOf("CN=");
                    if ((pos != -1) && ((pos + 3) < ownerName.length()))
                    {
                        ownerName = ownerName.substring(pos + 3);
                    }
                    fileidUserName_.put(new Long(userId), ownerName);
                }

                if (i == 0)
                {
                    preAccessTime = accessTime;
                    preModTime = modTime;
                }
                if (accessTime > preAccessTime)
                {
                    preAccessTime = accessTime;
                }
                if (modTime > preModTime)
                {
                    preModTime = modTime;
                }
                
                addFDToParser(fileName, ownerName, size, creationTime, accessTime, modTime);
            }
            catch (NumberFormatException except)
            {
                // A NumberFormatException for one file is logged, and the loop moves on to the
                // next file.
                Logger.getLogger(FAWorker.class.getName()).error(except);
            }
        } // loop over files

        Logger.getLogger(FAWorker.class.getName()).info(CLASS_NAME_PREFIX + "analyzeBuffer done!");

    } // analyzeBuffer

} // class FAWorker
