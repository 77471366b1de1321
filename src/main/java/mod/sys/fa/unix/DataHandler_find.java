/*
 * Supplies inode numbers and hard-link counts for find output records: directories fall back to
 * the inherited DataHandler_FA lookup, while files read the fields straight from the parsed record
 * identified by record and primary-key names. Both lookups return null when the field is absent.
 */
package mod.sys.fa.unix;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import mod.sys.fa.DataHandler_FA;
import mod.sys.fa.OSFileAnalysis;

public class DataHandler_find extends DataHandler_FA
{
    public DataHandler_find(
        GenericParserModule gpm,
        ParserMgr parserMgr,
        Callback cb,
        OSFileAnalysis osFaInstance)
        throws ParserNotFoundException
    {
        super(gpm, parserMgr, cb, osFaInstance, "DataHandler_find");
    }

    /**
     * Empty overrides: this handler adds nothing of its own to encode or decode.
     */
    protected void encodeYourself()
    {
    }

    protected void decodeYourself()
    {
    }

	public String getInodeNum(
        String recordName,
        String primaryKeyName,
        boolean isDirectory)
    
	{
		String retStr = null;
		
		if (isDirectory)
		{
		    retStr = super.getInodeNum(recordName, primaryKeyName, isDirectory);
		}
		else
		{
            // Files read the inode_num field of the current parser record; no value leaves the
            // result null.
            DataPath inodeNum =
                m_Parser.getValue(
                    recordName,
                    primaryKeyName,
                    "inode_num");
            if (inodeNum != null)
            {
                retStr = inodeNum.getValue();
            }
		}

        return retStr;
	}
    
    public String getHardLinkCount(String recordName, String primaryKeyName, boolean isDirectory)
    {
        String retStr = null;
        
        if (isDirectory)
        {
            retStr = super.getHardLinkCount(recordName, primaryKeyName, isDirectory);
        }
        else
        {
            // Same pattern as getInodeNum, reading hard_link_count for non-directories.
            DataPath hardLinkCount = m_Parser.getValue(recordName, primaryKeyName,
                    "hard_link_count");
            if (hardLinkCount != null)
            {
                retStr = hardLinkCount.getValue();
            }
        }
    
        return retStr;
    }
}
