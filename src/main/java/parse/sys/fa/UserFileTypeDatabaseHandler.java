/*
 * Provides one shared handler for storing user file type analysis rows, new file types, file
 * system information and share usage. Most methods hand their arguments unchanged to a
 * UserFileTypeInfoDao or a ShareUsageDAO created with the handler. updateAddToFS instead queries
 * and updates the analysis tables directly. It compares the current file system path with each
 * file system already flagged addToFS = 1 for the same device, and tells the caller whether the
 * current one lies inside a flagged one. It also clears the flag on flagged file systems that lie
 * inside the current one, in both ent_user_file_analysis_current and ent_user_file_analysis.
 */
package parse.sys.fa;

import com.tektools.constants.fa.FaConstants;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;
import com.tektools.utils.os.OSUtils;

import data.sys.fa.bo.ShareUsage;
import data.sys.fa.bo.UserFileTypeInfo;
import data.sys.fa.dao.ShareUsageDAO;
import data.sys.fa.dao.UserFileTypeInfoDao;
import data.sys.fa.dao.impl.ShareUsageDAOImpl;
import data.sys.fa.dao.impl.UserFileTypeInfoDaoImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import parse.sys.fa.data.PathInfo;

/**
 * Database access for user file type analysis information.
 */
public class UserFileTypeDatabaseHandler
    extends FaDatabaseHandler
    implements FaConstants
{
    /**
     * Put in front of every info and debug message logged by this class.
     */
    private static final String CLASS_NAME_PREFIX =
        "UserFileTypeDatabaseHandler: ";

    /**
     * singleton. 
     */
    private static UserFileTypeDatabaseHandler m_UserFileTypeDataHandler = null;

    /** We only need one instance of logger. */
    private static Logger m_Logger =
        Logger.getLogger(UserFileTypeDatabaseHandler.class.getName());

    /**
     * The handler creates each DAO once, and getInstance hands out one handler, so all callers
     * share the same two DAOs.
     */
    private UserFileTypeInfoDao m_UserFileTypeInfoDAO = new UserFileTypeInfoDaoImpl();
    private ShareUsageDAO m_ShareUsageDAO = new ShareUsageDAOImpl();
    
    /**
     * Get an instance of this class.
     */
    public static UserFileTypeDatabaseHandler getInstance()
    {
        // The first call creates the handler and later calls return that same object.
        if( m_UserFileTypeDataHandler == null )
        {
            m_UserFileTypeDataHandler =
                new UserFileTypeDatabaseHandler();
        }

        return m_UserFileTypeDataHandler;
    }

    /**
     * Removes records for this device from the
     * tables keyed on the device id.
     */
    protected void deleteUserFileAnalysisTables(String osName, int deviceId,
        String currentFS, long time) throws SQLException
    {
        // Passes the OS name, device, file system and time as given; the DAO decides which rows
        // match and are removed.
        m_UserFileTypeInfoDAO.deleteUserFileTypeInfo(osName, deviceId, currentFS, time);
    }

    /**
     * Inserts the given user file type record.
     */
    protected void insertUserFileTypeInfo(UserFileTypeInfo userFileInfo)
                    throws SQLException
    {
        m_UserFileTypeInfoDAO.insertUserFileTypeInfo(userFileInfo);
    }


    protected void  insertFileTypes(List newFileTypes, int unassignedGroupId)
        throws SQLException
    {
        // The new file types are stored under the given unassigned group id, which the DAO
        // receives unchanged.
        m_UserFileTypeInfoDAO.insertNewFileTypeList(newFileTypes, unassignedGroupId);
    }


    protected void insertFileSystemInfo(int deviceID, long time, PathInfo pathInfo)
                    throws SQLException
    {
        // Any SQLException from the DAO propagates to the caller.
        m_UserFileTypeInfoDAO.insertFileSystemInfo(deviceID, time, pathInfo);
    }

    /**
     * Returns 0 if the current file system lies under a file system already
     * flagged with addToFS = 1, otherwise 1. File systems lying under the
     * current one get their addToFS flag cleared.
     */
    protected int updateAddToFS(String currentFS, Collectible collectible)
        throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        // The connection is taken before the try block; once it has been obtained, the finally
        // block releases it on every path, including a failing query or update.
        DataConnection con = dataMgr.getConnection();
        int retAddToFS = 1;
        try
        {
            // Lists each file system of this device that already has addToFS = 1, together with
            // its share path. The device id is appended as plain text.
            String sql = new StringBuilder()
            .append("select distinct sdv.dkValue, eufac.sharePath")
            .append(" from sys_dk_values sdv")
            .append(" inner join ent_user_file_analysis_current eufac on eufac.dkFileSystemId = sdv.dkId")
            .append(" and sdv.dkTypeId = 1")
            .append(" where eufac.DeviceId").append(" = ").append(collectible.getDeviceId())
            .append(" and eufac.").append("addToFS").append(" = ").append(1).toString();


            m_Logger.info(CLASS_NAME_PREFIX + "About to execute query to find the distinct file systems with addToFs = 1" + " -> " + sql );

            ResultSet rs = con.executeQuery(sql);

            // Lowercasing both sides makes the path comparison ignore case. A null currentFS
            // throws NullPointerException here, so callers must pass a path.
            String currentFSForComparison = new String(currentFS).toLowerCase();

            String fileSeparator = "/";
            // A backslash is used when the OS type's alias is "win", and a slash otherwise.
            if (OSUtils.isAliasFor(collectible.getOsType()).equals("win"))
                fileSeparator = "\\";
            // Ending both paths with a separator makes the prefix tests match only whole path
            // components. For example, "c:\database\" does not start with "c:\data\", but
            // "c:\data\sub\" does.
            if (!currentFSForComparison.endsWith(fileSeparator))
                currentFSForComparison += fileSeparator;
            while(rs.next())
            {
                String origDBFS = rs.getString("dkValue");
                String dbFSForComparison = new String(origDBFS);

                
                // A non-empty sharePath replaces the file system name for the comparison. origDBFS
                // keeps the raw dkValue for the updates below.
                String dbPathForComparison = rs.getString("sharePath");
                if (dbPathForComparison != null && !dbPathForComparison.equalsIgnoreCase(""))
                {
                    dbFSForComparison = new String(dbPathForComparison);
                }

                dbFSForComparison = dbFSForComparison.toLowerCase();
                // Normalization is applied only to the database side of the comparison, after
                // lowercasing.
                dbFSForComparison = DataManager.getInstance().normalizeSQLString(dbFSForComparison);

                if (!dbFSForComparison.endsWith(fileSeparator))
                    dbFSForComparison += fileSeparator;



                if (m_Logger.isDebugEnabled())
                {
                    m_Logger.debug(CLASS_NAME_PREFIX + "dbFSForComparison -> " + dbFSForComparison);
                    m_Logger.debug(CLASS_NAME_PREFIX + "currentFSForComparison -> " + currentFSForComparison);
                }


                // The current path equals or lies under a flagged file system, for example current
                // "c:\data\" under flagged "c:\". The result becomes 0, but the loop goes on
                // checking the remaining rows.
                if(currentFSForComparison.startsWith(dbFSForComparison))
                {

                    retAddToFS = 0;
                }
                else if(dbFSForComparison.startsWith(currentFSForComparison))
                {
                    // The flagged file system lies under the current one, for example
                    // "c:\data\sub\" under "c:\data\", so its flag is cleared in the current
                    // analysis table.
                    sql = new StringBuilder()
                    .append("update ent_user_file_analysis_current eufac")
                    .append(" inner join sys_dk_values sdv on eufac.dkFileSystemId = sdv.dkId")
                    .append(" and sdv.dkTypeId = 1")
                    .append(" and eufac.DeviceId").append(" = ").append(collectible.getDeviceId())
                    .append(" and sdv.").append("dkValue").append(" = ?").append(" set ")
                    .append("addToFS").append(" = ").append(0).toString();
                    m_Logger.info(CLASS_NAME_PREFIX + "About to execute update" + " -> " + sql );
                    PreparedStatement ps = con.prepareStatement(sql);
                    // Binds the original dkValue, neither lowercased nor replaced by the share
                    // path, so it matches the stored value exactly.
                    ps.setString(1, origDBFS);
                    ps.executeUpdate();
                    // Clears the same flag in ent_user_file_analysis, so both tables agree for
                    // that file system.
                    sql = new StringBuilder()
                    .append("update ent_user_file_analysis eufa")
                    .append(" inner join sys_dk_values sdv on eufa.dkFileSystemId = sdv.dkId")
                    .append(" and sdv.dkTypeId = 1")
                    .append(" and eufa.DeviceId").append(" = ").append(collectible.getDeviceId())
                    .append(" and sdv.").append("dkValue").append(" = ?").append(" set ")
                    .append("addToFS").append(" = ").append(0).toString();
                    m_Logger.info(CLASS_NAME_PREFIX + "About to execute update" + " -> " + sql );
                    ps = con.prepareStatement(sql);
                    ps.setString(1, origDBFS);
                    ps.executeUpdate();
                }
            }
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }
        // The result stays 1 unless some flagged file system contained the current one.
        return retAddToFS;
    }


    public void insertShareUsage(ShareUsage shareUsage)
                throws SQLException
    {
        // Any SQLException from the DAO propagates to the caller.
        m_ShareUsageDAO.insertShareUsageSummary(shareUsage);
    }

}
