/*
 * Looks up the group id for unassigned file types and holds a map of insert fields that callers
 * set and read back. Each lookup takes its own connection from the shared DataManager and returns
 * it when done.
 */
package parse.sys.fa;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.fa.FaModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

public class FaDatabaseHandler extends CollectionDatabaseHandler implements 
FaModuleConstants
{
    private static final String CLASS_NAME_PREFIX = "FaDatabaseHandler: ";

    private static Logger m_Logger = 
        Logger.getLogger(FaDatabaseHandler.class.getName());

    private Map insertFields = null;    
    
    FaDatabaseHandler()
    {
      
    }
 
    /**
     * Returns the GroupId of the first row named 'Unassigned' in file_type_groups. It returns 1
     * when no row matches or when the query fails with an SQLException, which is logged.
     */
    int getUnassignedGroupId()
    {
      	int unassignedGroupId = 1;
        
        String sql = 
            "select GroupId from file_type_groups where GroupName ='Unassigned'";
     
        m_Logger.info(CLASS_NAME_PREFIX + "query = " + sql);

        ResultSet rs = null;
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;

        try 
        {
            con = dataMgr.getConnection();
            rs = con.executeQuery(sql);
            if (rs.next())
            {
		unassignedGroupId = rs.getInt(1);
	    }
        } 

        catch (SQLException e)   
        {
            m_Logger.error(CLASS_NAME_PREFIX + e);
            return unassignedGroupId;
        }

        finally 
        {
            // Runs on every path, including the early return in the catch, so the connection
            // always goes back to the DataManager.
            dataMgr.releaseConnection(con);
        }
        
        return unassignedGroupId;



    }

    public Map getInsertFields(){
	return insertFields;
	}

	public void setInsertFields(Map insertFields){
	this.insertFields = insertFields;
    }
}
