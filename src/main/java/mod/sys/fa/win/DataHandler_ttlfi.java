/*
 * Specializes the file-analysis data handler for the ttlfi command. For files, each getter reads
 * its own field (file_created, file_compress_status, file_compress_size_in_bytes or
 * file_archive_status) from the parsed record. For directories, each getter defers to the parent
 * handler, and for files a missing field yields null.
 */
package mod.sys.fa.win;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import mod.sys.fa.DataHandler_FA;
import mod.sys.fa.OSFileAnalysis;

public class DataHandler_ttlfi extends DataHandler_FA
{
	/**
	 * Hands the parser module, manager, command callback and analysis instance to the parent,
	 * naming this handler DataHandler_ttlfi.
	 */
	protected DataHandler_ttlfi(GenericParserModule gpm, ParserMgr parserMgr, 
			Callback cb, OSFileAnalysis osFaInstance) throws ParserNotFoundException
	{
		super(gpm, parserMgr, cb, osFaInstance, "DataHandler_ttlfi");
	}
	
	/**
	 * Left empty, so no handler-specific encoding step runs.
	 */
	protected void encodeYourself()
	{
	}

	/**
	 * Left empty, so no handler-specific decoding step runs.
	 */
	protected void decodeYourself()
	{
	}
	
	/**
	 * For a file, looks up file_created in the record given by recordName and primaryKeyName
	 * through m_Parser; a missing value returns null rather than throwing.
	 */
	public String getFileCreated(String recordName, String primaryKeyName, boolean isDirectory)
    {
        String retStr = null;
        if (isDirectory)
            retStr = super.getFileCreated(recordName, primaryKeyName, isDirectory);
        else
        {
            DataPath fileCreated = m_Parser.getValue(recordName, primaryKeyName, "file_created");
            if (fileCreated != null)
                retStr = fileCreated.getValue();
        }
        return retStr;
    }
	
	/**
	 * Same pattern as getFileCreated, reading file_compress_status for files.
	 */
	public String getFileCompressStatus(String recordName, String primaryKeyName, boolean isDirectory)
    {
	    String retStr = null;
        if (isDirectory)
            retStr = super.getFileCompressStatus(recordName, primaryKeyName, isDirectory);
        else
        {
            DataPath fileCompressStatus = m_Parser.getValue(recordName, primaryKeyName, "file_compress_status");
            if (fileCompressStatus != null)
                retStr = fileCompressStatus.getValue();
        }
        return retStr;
    }
	
	/**
	 * Same pattern, reading file_compress_size_in_bytes for files; the size comes back as the raw
	 * string.
	 */
	public String getFileCompressSizeInBytes(String recordName, String primaryKeyName, boolean isDirectory)
    {
	    String retStr = null;
        if (isDirectory)
            retStr = super.getFileCompressSizeInBytes(recordName, primaryKeyName, isDirectory);
        else
        {
            DataPath fileCompressSizeInBytes = m_Parser.getValue(recordName, primaryKeyName, "file_compress_size_in_bytes");
            if (fileCompressSizeInBytes != null)
                retStr = fileCompressSizeInBytes.getValue();
        }
        return retStr;
    }
    
    /**
     * Same pattern, reading file_archive_status for files.
     */
    public String getFileArchiveStatus(String recordName, String primaryKeyName, boolean isDirectory)
    {
        String retStr = null;
        if (isDirectory)
            retStr = super.getFileArchiveStatus(recordName, primaryKeyName, isDirectory);
        else
        {
            DataPath fileArchiveStatus = m_Parser.getValue(recordName, primaryKeyName, "file_archive_status");
            if (fileArchiveStatus != null)
                retStr = fileArchiveStatus.getValue();
        }
        return retStr;
    }
}
