package mod.sys.fa.unix;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.kernel.Module;
import com.tektools.utils.StringUtils;
import com.tektools.utils.os.OSUtils;

import data.sys.fa.FaModuleConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mod.sys.fa.OSFileAnalysis;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.data.RemoteShareConfig;
import mod.sys.fa.utils.FATrapUtils;

import org.apache.log4j.Logger;

/**
 * Runs UNIX find over a file system and mounts NFS shares at one fixed directory, nfsmount under
 * the module path, so shares are mounted one at a time.
 */
public class UnixFileAnalysis
    extends OSFileAnalysis
    implements FaModuleConstants
{   
    private static final String CLASS_NAME_PREFIX = "UnixFileAnalysis: ";
    private static final String NFSMOUNT_PATH = "nfsmount";
    
    private Logger m_Logger =
        Logger.getLogger(UnixFileAnalysis.class.getName());

    /** Callback for the "find" command. */
    //
    private Callback m_CmdFind;
    /**
     * Arguments for find. Entries named .snapshot are pruned, and -xdev keeps find on one file
     * system. Each file, directory or link prints tab-separated size, owner, access and modify
     * times in epoch seconds, path, inode and link count; directories get a trailing slash. The
     * doubled backslashes leave a literal backslash-t and backslash-n for -printf to expand.
     */
    private String[] m_FindParams = null;

    public UnixFileAnalysis(
        GenericParserCallback gpc,
        GenericParserModule gpm,
        ParserMgr mgr)
        throws Exception
    {
        super(gpm, mgr);

        m_CmdFind = 
            m_ParserMgr.createCommandCallback(gpc, "find");
        m_DataHandler_FA = new DataHandler_find(gpm, m_ParserMgr,m_CmdFind, this);

        // the first entry is a placeholder replaced by the file system ID at runtime
        m_FindParams =
            new String[]
            {
                "fileSystemID",
                "-xdev",
                "-name",
                ".snapshot",
                "-prune",
                "-or",
                "(",
                "-type",
                "f",
                "-or",
                "-type",
                "d",
                "-or",
                "-type",
                "l",
                ")",
                "-type",
                "d",
                "-printf",
                "%s\\t%u\\t%A@\\t%T@\\t%p/\\t%i\\t%n\\n",
                "-or",
                "-type",
                "f",
                "-printf",
                "%s\\t%u\\t%A@\\t%T@\\t%p\\t%i\\t%n\\n",
                "-or",
                "-type",
                "l",
                "-printf",
                "%s\\t%u\\t%A@\\t%T@\\t%p\\t%i\\t%n\\n" 
            };
    }

    
    /**
     * Linux takes the find path from the module settings, and every other OS uses a find in the
     * module directory. A null or nonexistent path is reported through Module.redirectException,
     * and find is not started.
     */
    public void startScheduledFA(FileSystemInfo fileSystemInfo)
    {
        String exceptionMsg = null;
		
        CommandParser parser = m_ParserMgr.getCommandParser(m_CmdFind);
        String findPath = null;
		// set the path to the find command
		if(OSUtils.isOSType("linux"))
		    findPath = m_GenericParserModule.getSettings().getValue("findPath"); 
		else // hpux
		    findPath = Module.getPath() + File.separator + "find";
		if (findPath != null)
		{
			File f = new File(findPath);
			if (f.exists())
			{
				parser.setFileName(findPath);
			}
			else
			{
			    // the find executable doesn't exist in the specified path
			    exceptionMsg = CLASS_NAME_PREFIX +
                               "find command not found in specifiec path: " + findPath; 
			}
		}
		else
		{
		    exceptionMsg = CLASS_NAME_PREFIX + 
		                   "find path is null";
		}

        // set it here rather then in the constructor (instead of the constant "fileSystemID").
        if (exceptionMsg == null)
        {
	        // One array serves every run, so slot 0 is overwritten with this file system's ID each
	        // time before the array is handed to the parser.
	        m_FindParams[0] = fileSystemInfo.getFileSystemID();
	        parser.setParams(m_FindParams);
	        
	        for (int index = 0; index < m_FindParams.length; index ++)
	        {
	            m_Logger.info(CLASS_NAME_PREFIX + "executing UNIX find with " + "m_FindParams[" + index + "]-> " +  
	                                m_FindParams[index]);            
	            
	        }

	        m_ParserMgr.startParser(m_CmdFind);
        }
        else
        {
            Exception e = new Exception(exceptionMsg);
            m_Logger.error(CLASS_NAME_PREFIX, e);
            Module.redirectException(e);
        }
    }

    public void stopFA()
    {
        m_DataHandler_FA.stopInodeInfoCache();
        m_ParserMgr.stopParser(m_CmdFind);
    }
    
    /**
     * For each share: mount it at nfsmount, list the directories at its level, unmount, then build
     * one FileSystemInfo per directory found. The level is capped at 4, so a configured 6 lists at
     * depth 4. A share yielding no directories sends an access-error trap; a null list is only
     * logged.
     */
    public List buildRemoteSharesFileSystemInfoList(List remoteShares)
    {
        List retRemoteSharesFileSystemInfoList = new ArrayList();
        
        Iterator rsIter = remoteShares.iterator();
        while (rsIter.hasNext())
        {
            RemoteShareConfig remoteShareConfig = (RemoteShareConfig)rsIter.next();
            
            String shareIP = remoteShareConfig.getShareIP();
            String baseShareName = remoteShareConfig.getName();
            int faLevel = Math.min(remoteShareConfig.getLevel(),
                                    CONSTANTS_FA_MAX_SHARES_FA_LEVEL);
            
            //create the mount directory if needed and then mount the remote share
            //to the mount point. We'll use the file system IDs of the children in the resulting list
            //to create the FileSystemInfo objects.
            String nfsMountPath = Module.getPath().getAbsolutePath()
                                    + File.separator
                                    + NFSMOUNT_PATH;
            
            m_Logger.info(CLASS_NAME_PREFIX + "nfsMountPath -> " + nfsMountPath);
            
            File nfsMountFile = new File(nfsMountPath);
            if (nfsMountFile.exists())
            {
                //unmount first so we ensure a fresh look of the remote file system.
                //On hp-ux the umount is done via remote host and share names:
                // umount 'shareIP':'shareName'
                if (!OSUtils.isOSType("hpux"))
                {
                    UnixUtils.umount(nfsMountPath);
                }
                else
                {
                    UnixUtils.umount(shareIP, baseShareName);
                }
                
            }
            else
            {
                //need to create the file
                nfsMountFile.mkdir();
            }
            
            //now mount the remote share
            UnixUtils.mount(shareIP, baseShareName, nfsMountPath);
            
            //find all of the directories in the mount point at the appropriate level
            List dirsAtLevel = findDirectoriesAtLevel(nfsMountPath,
                                                        faLevel);
            
            //now umount
            if (!OSUtils.isOSType("hpux"))
            {
                // The returned IDs name paths under nfsmount even though the share is unmounted
                // here.
                UnixUtils.umount(nfsMountPath);
            }
            else
            {
                UnixUtils.umount(shareIP, baseShareName);
            }
            
            //create FileSystemInfo objects for the directories that are found at the appropriate level
            if (dirsAtLevel != null)
            {
                if (!dirsAtLevel.isEmpty())
                {
                    Iterator dirsIter = dirsAtLevel.iterator();
                    while (dirsIter.hasNext())
                    {
                        String remoteShareFileSystemID = (String)dirsIter.next();
                        m_Logger.info(CLASS_NAME_PREFIX + "created remote share file system ID -> " +
                                        remoteShareFileSystemID);

                        //as part of the leaf directory we'll create a new FileSystemInfo object.
                        String absSharePath = StringUtils.replaceString(remoteShareFileSystemID,
                                                        nfsMountPath,
                                                        remoteShareConfig.getBasePath(),
                                                        false);
                        
                        // Example: with nfsmount at <module>/nfsmount, base path /export and name
                        // data, the ID <module>/nfsmount/a/b gives the absolute path /export/a/b
                        // and the relative path data/a/b.
                        String relSharePath = StringUtils.replaceString(remoteShareFileSystemID,
                                nfsMountPath,
                                remoteShareConfig.getName(),
                                false);
                        
                        m_Logger.info(CLASS_NAME_PREFIX + "nfsMountPath -> " + nfsMountPath);
                        m_Logger.info(CLASS_NAME_PREFIX + "absSharePath -> " + absSharePath);
                        m_Logger.info(CLASS_NAME_PREFIX + "relSharePath -> " + relSharePath);
                        
                        retRemoteSharesFileSystemInfoList.add(new FileSystemInfo(
                                remoteShareFileSystemID,
                                faLevel,
                                remoteShareConfig.getFSType(),
                                baseShareName,
                                remoteShareConfig.getBasePath(),
                                relSharePath,
                                absSharePath,
                                shareIP,
                                remoteShareConfig.getDeviceId(),
                                remoteShareConfig.getAccessType()));
                    }
                }
                else
                {
                    m_Logger.error(CLASS_NAME_PREFIX + 
                                    "The list of directories for remote share -> " +
                                    baseShareName +
                                    ", share level -> " +
                                    faLevel +
                                    ", was empty.");
                    m_Logger.info("remoteShareConfig.getDeviceId() is : " + remoteShareConfig.getDeviceId());
                    FATrapUtils.sendFAShareAccessErrorTrap(shareIP, baseShareName, 
                                    "No sub-directories found for this share at level = " + faLevel + ", check permissions.",
                                    remoteShareConfig.getDeviceId());
                }
            }
            else
            {
                m_Logger.error(CLASS_NAME_PREFIX + 
                               "the list of directories for remote share -> " +
                                baseShareName +
                                ", share level -> " +
                                faLevel +
                                ", was null.");
            }
        }
        
        return retRemoteSharesFileSystemInfoList;
    }
    
    /**
     * Because every share uses the same nfsmount directory, any earlier mount there is removed
     * before this one. hpux unmounts by host and share name, other systems by local path.
     */
    protected void performOSSpecificSetup(FileSystemInfo fileSysInfo, boolean onTheFlyFA)
    {
        // if we are dealing with NFS and not completing an on the fly fileanalysis, lets 
        // umount any existing mount point, then mount the file system.
        if (!onTheFlyFA && (fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE))
        {
            String nfsMountPath = Module.getPath().getAbsolutePath()
                                    + File.separator
                                    + NFSMOUNT_PATH;
            
            m_Logger.info(CLASS_NAME_PREFIX + "nfsMountPath -> " + nfsMountPath);
            
            File nfsMountFile = new File(nfsMountPath);
            if (nfsMountFile.exists())
            {
                //unmount first so we ensure a fresh look of the remote file system.
                if (!OSUtils.isOSType("hpux"))
                {
                    UnixUtils.umount(nfsMountPath);
                }
                else
                {
                    UnixUtils.umount(fileSysInfo.getShareIP(), fileSysInfo.getName());
                }
            }
            else
            {
                //need to create the file
                nfsMountFile.mkdir();
            }
            
            //now mount the remote share
            UnixUtils.mount(fileSysInfo.getShareIP(),
                            fileSysInfo.getName(),
                            nfsMountPath);
        }
    }
    
    /**
     * On hpux the umount is executed via the remote host and share name.
     */
    protected void performOSSpecificCleanup(FileSystemInfo fileSysInfo, boolean onTheFlyFA)
    {
        // if we are dealing with NFS and not completing an on the fly fileanalysis, lets
        // umount any mount point
        if (!onTheFlyFA && (fileSysInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE))
        {
            //umount.
            if (!OSUtils.isOSType("hpux"))
            {
                String nfsMountPath = Module.getPath().getAbsolutePath()
                                        + File.separator
                                        + NFSMOUNT_PATH;
                
                UnixUtils.umount(nfsMountPath);
            }
            else
            {
                UnixUtils.umount(fileSysInfo.getShareIP(), fileSysInfo.getName());
            }
        }
    }

}
