/*
 * Drives Windows file analysis through the ttlfi command parser. The constructor creates the
 * command callback and a DataHandler_ttlfi bound to it. startScheduledFA builds the command
 * arguments for one file system and starts the parser, and stopFA stops it.
 * buildRemoteSharesFileSystemInfoList turns remote-share settings into FileSystemInfo entries, one
 * per directory found at each share's analysis level, and sends a share-access trap when a share
 * yields an empty directory list.
 */
package mod.sys.fa.win;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.utils.StringUtils;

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

public class WinFileAnalysis extends OSFileAnalysis implements FaModuleConstants
{
    private static final String CLASS_NAME_PREFIX = "WinFileAnalysis: ";
    
    private Logger m_Logger      = Logger.getLogger( WinFileAnalysis.class.getName() );
    
    /**
     * Callback for the ttlfi command, shared by the data handler, startScheduledFA and stopFA.
     */
    private Callback m_CmdTTLFI;
	
    public WinFileAnalysis(GenericParserCallback gpc, GenericParserModule gpm, ParserMgr mgr) throws Exception
    {
		super( gpm, mgr );
		
		// The callback must exist before the data handler is built, because the handler is given
		// it.
		m_CmdTTLFI = m_ParserMgr.createCommandCallback( gpc, "ttlfi" );
		m_DataHandler_FA = new DataHandler_ttlfi( gpm, m_ParserMgr, m_CmdTTLFI, this );
    }
	
    /**
     * Arguments are built in a fixed order: the directory, -noanalyzeowner for remote shares when
     * remote-share ownership is off, then the optional backup-privilege and size-on-disk flags. A
     * remote share with ownership off and only size on disk enabled gives -dir=ID,
     * -noanalyzeowner, -showsizeondisk.
     */
    public void startScheduledFA(FileSystemInfo fileSystemInfo)
    {
		CommandParser parser = m_ParserMgr.getCommandParser(m_CmdTTLFI);
		
		String[] tmpParams = null;
		
		ArrayList ttlfiCmdParams = new ArrayList();
		
		// File system type 3 is a remote share
		if (fileSystemInfo.getFSType() == CONSTANTS_FA_REMOTE_SHARE_TYPE &&
		        !m_FaConfigInfo.getRemoteSharesOwnership())
			{
		    ttlfiCmdParams.add("-dir="+fileSystemInfo.getFileSystemID());
		    ttlfiCmdParams.add("-noanalyzeowner");
			}
		else
		    ttlfiCmdParams.add("-dir="+fileSystemInfo.getFileSystemID());
		
		if (m_FaConfigInfo.getUseBupPrivilege())
		{
		    ttlfiCmdParams.add("-usebackupoperatorprivilege");
		}
		
		if (m_FaConfigInfo.getShowSizeOnDisk())
		{
		    ttlfiCmdParams.add("-showsizeondisk");
		}
		
		// Copies the list into the String array that setParams takes, keeping argument order.
		tmpParams = new String[ttlfiCmdParams.size()];
		
		Iterator iter = ttlfiCmdParams.iterator();
		int i = 0;
		while(iter.hasNext())
		{
		    tmpParams[i++] = (String)iter.next();
		}
		
		parser.setParams( tmpParams );
		
		// Parameters are set on the parser before it starts, so this run uses this file system's
		// arguments.
		m_ParserMgr.startParser( m_CmdTTLFI );
	}
	
	public void stopFA()
    {
		m_ParserMgr.stopParser( m_CmdTTLFI );
	}
	
	/**
     * This method creates the list of file systems, i.e. directory paths and levels
     * at which to perform FA, for the given remote shares.
     */
    public List buildRemoteSharesFileSystemInfoList(List remoteShares)
    {
        List retRemoteSharesFileSystemInfoList = new ArrayList();
        
        Iterator rsIter = remoteShares.iterator();
        while(rsIter.hasNext())
        {
            RemoteShareConfig remoteShareConfig = (RemoteShareConfig)rsIter.next();
            
            String shareIP = remoteShareConfig.getShareIP();
            String baseShareName = remoteShareConfig.getName();
            
            // A configured level above CONSTANTS_FA_MAX_SHARES_FA_LEVEL is lowered to that cap; a
            // lower level is kept as is.
            int faLevel = Math.min(remoteShareConfig.getLevel(), CONSTANTS_FA_MAX_SHARES_FA_LEVEL);
            
            // Builds a UNC-style path: two separators, the share IP, a separator and the share
            // name, e.g. \\IP\NAME on Windows.
            String basePathWithIP = File.separator + File.separator + 
            							shareIP + File.separator + baseShareName;
            
            // Null and empty results are treated differently below: null is only logged, while
            // empty is logged and also reported by trap.
            List dirsAtLevel = findDirectoriesAtLevel(basePathWithIP, faLevel);
            
            if (dirsAtLevel != null)
            {
                if (!dirsAtLevel.isEmpty())
                {
	                Iterator dirsIter = dirsAtLevel.iterator();
	                while(dirsIter.hasNext())
	                {
	                    String remoteShareFileSystemID = (String)dirsIter.next();
	                    
	                    m_Logger.info(CLASS_NAME_PREFIX + "Created remote share file system ID -> " + 
	                            remoteShareFileSystemID);
	                    
	                    String lRemShareBasePath = remoteShareConfig.getBasePath();
	                    String lBasePathWithIP = basePathWithIP;
	                    
	                    // When the base path ends in a separator, the searched prefix gets one
	                    // too. For base path D:\shares\, the ID \\IP\NAME\sub then becomes
	                    // D:\shares\sub rather than having a doubled separator.
	                    if (lRemShareBasePath != null &&
	                            lRemShareBasePath.endsWith(File.separator))
	                    {
	                        lBasePathWithIP += File.separator;
	                    }
	                    /*
	                     * Replace lBasePathWithIP with remoteShareConfig.getBasePath()
	                     */
	                    String absSharePath = StringUtils.replaceString(remoteShareFileSystemID, lBasePathWithIP, lRemShareBasePath, false);
	                    /*
	                     *  Replace basePathWithIP with remoteShareConfig.getName()
	                     */
	                    String relSharePath = StringUtils.replaceString(remoteShareFileSystemID, basePathWithIP, remoteShareConfig.getName(), false);
	                    
	                    m_Logger.info(CLASS_NAME_PREFIX + "basePathWithIP -> " + basePathWithIP);
	                    m_Logger.info(CLASS_NAME_PREFIX + "absSharePath -> " + absSharePath);
	                    m_Logger.info(CLASS_NAME_PREFIX + "relSharePath -> " + relSharePath);
	                    
	                    // Each entry uses the directory's UNC path as its ID, with the capped
	                    // level and both path forms; for \\IP\NAME\sub the relative path is
	                    // NAME\sub.
	                    retRemoteSharesFileSystemInfoList.add(new FileSystemInfo(remoteShareFileSystemID, 
	                            faLevel, remoteShareConfig.getFSType(), baseShareName, 
	                            remoteShareConfig.getBasePath(),
	                            relSharePath, absSharePath,
	                            shareIP,
	                            remoteShareConfig.getDeviceId(),
	                            remoteShareConfig.getAccessType()
	                        ));
	                }
	            }
	            else
	            {
	                // Else report that no directories could be found for the share.
	                m_Logger.error(CLASS_NAME_PREFIX + "The list of directories for remote share" +
	                		" -> " + baseShareName + ", share level -> " + faLevel + 
	                		", was empty.");

                    /* Send a trap saying that the share could not be accessed. */
                    m_Logger.info("remoteShareConfig.getDeviceId() is : "+remoteShareConfig.getDeviceId());
                    
	                // The trap names the share's IP, share name, the level searched and the
	                // share's device ID.
	                FATrapUtils.sendFAShareAccessErrorTrap(shareIP, baseShareName, 
	                        "No sub-directories found for this share at level = " + faLevel + 
	                        						", check permissions.", 
	                        						remoteShareConfig.getDeviceId());
	            }
            }
            else
            {
                // Else report that the share directories could not be listed.
                m_Logger.error(CLASS_NAME_PREFIX + "The list of directories for remote share" +
                        " -> " + baseShareName + ", share level -> " + faLevel + 
                        ", was null.");
            }
            
        }
        
        // Shares whose directory list is null or empty add no entries, so the returned list can be
        // empty.
        return retRemoteSharesFileSystemInfoList;
    }
}
