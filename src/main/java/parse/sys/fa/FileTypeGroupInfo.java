package parse.sys.fa;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.fa.FaModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Container for file type group information.
 */
public class FileTypeGroupInfo implements FaModuleConstants
{
    private static final String CLASS_NAME_PREFIX = "FileTypeGroupInfo: ";

    /** We only need one instance of logger. */
    private Logger m_Logger =
                    Logger.getLogger(FileTypeGroupInfo.class.getName());

    /** Map filetype String to GroupId Integer. */
    protected Map fileTypeToGroupId = new HashMap();

    private static FileTypeGroupInfo singleton = null;

    /**
     * Constructor. Get the file type name/group information
     * from the data base.
     */
    private FileTypeGroupInfo()
        throws SQLException
    {
        getFileTypeGroupInfo();
    }
    
    public static synchronized FileTypeGroupInfo getInstance()
        throws SQLException
    {
        if (singleton == null) {
            singleton = new FileTypeGroupInfo();
        }

        return singleton;
    }

    /**
     * Reload the filetype to group id map.
     */
    public synchronized  void reloadFileTypeGroupInfo()
        throws SQLException
    {
        fileTypeToGroupId.clear();
        getFileTypeGroupInfo();
    }

    /**
	 * Get the file type group information from the database.
	 *
	 * @return A map with the file type name as the key and the
     *         group id as the data.
	 */
    protected synchronized Map getFileTypeGroupInfo()
	    throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection conn = null;

        int groupId = -1;

        try
        {
            conn = dataMgr.getConnection();
            String query =
                "select a.fileType, a.GroupId " +
                " from file_type_assignment a" +
			    " inner join sys_dk_values b on a.dkFileTypeName" +
				" = b.dkId and b.dkTypeId=3";
			String msg = "query = " + query;
            m_Logger.info(CLASS_NAME_PREFIX + msg);

			ResultSet rs = conn.executeQuery(query);
			while (rs.next())
			{
				String fileTypeName = rs.getString(1);   
				// XXX Should this become an IncompatibleUpdateException?			
				if (fileTypeName.length() > CONSTANTS_FA_FILE_TYPE_NAME_LENGTH) 
				{
					fileTypeName = fileTypeName.substring(0,CONSTANTS_FA_FILE_TYPE_NAME_LENGTH);
				}
				groupId = rs.getInt(2);

				fileTypeToGroupId.put(fileTypeName, new Integer(groupId));
            }
        }
        finally
        {
            dataMgr.releaseConnection(conn);
        }
        
        return fileTypeToGroupId;
    }

    /**
     * Add the given file type list to the map with the given group id.
     *
     * @param newFileTypes the list of new file types not in the file type
     * name/group map.
     * @param unassignedGroupId A special group id denoting non-assigned
     * filetypes in the file_type_assignment table.
     */
    protected synchronized void updateMap(
                            List newFileTypes, int unassignedGroupId)
    {
        Iterator iter = newFileTypes.iterator();
        while (iter.hasNext())
        {
            String fileTypeName = (String) iter.next();
            fileTypeToGroupId.put(fileTypeName, new Integer(unassignedGroupId));
        }
    }

    /**
     * Get the map of the group information.
     * @return the map.
     */
    public synchronized Map getFileTypeToGroupId()
    {
        return fileTypeToGroupId;
    }
}
