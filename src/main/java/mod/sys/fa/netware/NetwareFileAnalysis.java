/*
 * Connects a Netware implementation to the generic file analysis base. The constructor wires a
 * mock callback and its parser into a data handler and an FAWorker, and startScheduledFA runs a
 * full pass over one file system through that worker. Stopping and remote shares are not handled.
 */
package mod.sys.fa.netware;

import com.tektools.agent.parser.GenericParserCallback;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;

import data.sys.fa.FaModuleConstants;

import java.util.ArrayList;
import java.util.List;

import mod.sys.fa.OSFileAnalysis;
import mod.sys.fa.data.FileSystemInfo;

import org.apache.log4j.Logger;

public class NetwareFileAnalysis extends OSFileAnalysis implements FaModuleConstants
{
    private static final String CLASS_NAME_PREFIX = "NetwareFileAnalysis: ";

    private Logger m_Logger = Logger.getLogger(NetwareFileAnalysis.class.getName());

    /**
     * Callback named "NetwareFA", shared by the data handler and the worker so that both feed the
     * same mock parser.
     */
    private MockCallback m_FACallback;


    // Reference to the FAWorker class
    private FAWorker m_FAWorker;



    /** Constructor.
     * @throws Exception
     */
    public NetwareFileAnalysis(GenericParserCallback gpc, GenericParserModule gpm, ParserMgr mgr) throws Exception
    {
    		super (gpm, mgr);
    		

        // Parser settings
        if (m_FACallback == null)
        {
            m_FACallback = m_ParserMgr.createMockCallback(m_GenericParserModule, "NetwareFA");
        }
        
        // The parser bound to this callback is configured here before it is handed to the worker.
        MockParser mpFA = m_ParserMgr.getMockParser(m_FACallback);
        mpFA.getConfigParserSettings().setIsRollupOn(false);
        mpFA.getConfigParserSettings().setAggregationFreqInSecs(0L);
                                                                           
        m_DataHandler_FA = new DataHandler_MockFA(gpm, m_ParserMgr, m_FACallback, this);
        
        m_FAWorker = new FAWorker(gpm, mpFA, m_FACallback);
    }
    
    

    
    
    @Override
    public void startScheduledFA(FileSystemInfo fileSystemInfo)
    {
        if (m_FAWorker != null)
        {
            m_Logger.warn(CLASS_NAME_PREFIX + "Starting FA on " + fileSystemInfo.getFileSystemID());
            m_FAWorker.setFileSystemID(fileSystemInfo.getFileSystemID());
            // The run is static and synchronous: the whole tree is finished on the caller's thread
            // before this returns, and since stopFA does nothing, it cannot be interrupted.
            FAWorker.gatherFileBasedData();
        }
    }


    /** Stopping is not supported on Netware.
     * 
     */
    @Override
    public void stopFA()
    {
        // Do nothing...
    }
    
    
    /**
     * The input list is ignored, and a new list is created on each call.
     */
    @Override
    public List buildRemoteSharesFileSystemInfoList(List remoteShares)
    {
        // Don't do anything but return an empty List
        // Always empty, so no remote shares are ever analyzed here.
        return new ArrayList();
    }
    
    
}
