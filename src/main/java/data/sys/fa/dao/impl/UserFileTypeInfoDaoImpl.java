/*
 * Stores per-user file type statistics for a device's file system in a current table and a history
 * table. It also records path details, registers newly seen file type names and deletes earlier
 * rows by file system, OS, device and time. Statements come from the inherited buildSQL...DK
 * helpers, which take a map of column names to values. Row-per-type inserts are queued under
 * statement identifiers and executed as batches, while deletes and path records run one statement
 * at a time. Each method that uses the database takes a DataManager connection and releases it in
 * finally, except when a caller passes its own to deleteUserFileTypeInfoForList. SQL errors are
 * logged and rethrown.
 */
package data.sys.fa.dao.impl;

import com.tektools.datamodel.datakey.dao.impl.DataKeyParentDaoImpl;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.fa.bo.FileType;
import data.sys.fa.bo.UserFileTypeInfo;
import data.sys.fa.dao.UserFileTypeInfoDao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import parse.sys.fa.data.PathInfo;

/**
 * A DAO implementation for file analyzer user file type information.
 * 
 */
public class UserFileTypeInfoDaoImpl extends DataKeyParentDaoImpl implements UserFileTypeInfoDao {

    private static String CN = "UserFileTypeInfoDaoImpl";

    public UserFileTypeInfoDaoImpl() {}

    Logger m_Logger = Logger.getLogger(UserFileTypeInfoDaoImpl.class.getName());

    /**
     * Walks the bean's map of file type name to FileType and uses each type's two flags to pick
     * the tables it goes into. Current-table statements are queued on stmt1 and history statements
     * on stmt2. The current batch is executed before the history batch. Returns true whenever no
     * exception escapes, even when no statement was queued.
     */
    public boolean insertUserFileTypeInfo(UserFileTypeInfo uObj) throws SQLException {

        long lStart = 0;
        long lEnd = 0;
        int nCountCur = 0;
        int nCountHist = 0;

        DataManager dataMgr = DataManager.getInstance();
        // The connection is taken before the try block; if getConnection throws, there is nothing
        // for the finally block to release.
        DataConnection con = dataMgr.getConnection();
        HashMap fields = new HashMap();
        // Two statement identifiers keep the current and history inserts in separate batches, so
        // each can be executed and timed on its own.
        int stmt1 = con.getStatementIdentifier();
        int stmt2 = con.getStatementIdentifier();
        String sql = null;
        List lstSql = null;
        Iterator iter = null;
        Iterator lstIter = null;
        String fileTypeName = null;
        try {
            // Keys are file type names; values carry the size, the file count and the flags that
            // decide which tables get a row.
            Map fileTypes = uObj.getFileTypes();
            Set keys = fileTypes.keySet();
            iter = keys.iterator();
            while (iter.hasNext()) {

                fileTypeName = (String) iter.next();
                FileType fileTypeObject = (FileType) fileTypes.get(fileTypeName);

                // Only file types flagged for the current table are batched
                // into it.
                if (fileTypeObject.isInsertIntoCurrentTable()) {

                    // The device id is stored on the inherited DAO state before the current-table
                    // statements are built.
                    setDeviceID(uObj.getDeviceid());
                    // One map is reused for every type and for both tables, so it is cleared
                    // before each fill; otherwise keys from the previous statement would carry
                    // over.
                    fields.clear();
                    fields.put("DeviceId", new Integer(uObj.getDeviceid()));
                    fields.put("time", new Long(uObj.getTime()));
                    fields.put("os", uObj.getOsName());
                    fields.put("dkFileSystemId", uObj.getFileSystemName());
                    fields.put("DirName", uObj.getDirName());
                    fields.put("dkCommonName", uObj.getUserName());
                    fields.put("dkFileTypeName", fileTypeName);
                    fields.put("sizeBytes", new Long(fileTypeObject.getFileSize()));
                    fields.put("dkDomain", uObj.getDomainName());
                    fields.put("TotalMB", new Double(uObj.getTotalSizeMB()));
                    fields.put("fileTypeCount",
                               new Integer(fileTypeObject.getFileCount()));
                    fields.put("sharePath", uObj.getSharePath());
                    fields.put("addToFS",
                               new Integer(uObj.getAddToFS()));
                    // The share path is written twice, as the plain sharePath column and as the
                    // dkSharePath key.
                    fields.put("dkSharePath", uObj.getSharePath());
                    fields.put("targetType",
                               uObj.getTargetType());
                    lstSql = buildSQLInsertStatementDK("ent_user_file_analysis_current",
                                                       fields, true);
                    // A null list is logged and only this type's current-table row is skipped; the
                    // history check below still runs for the same type.
                    if (lstSql == null) {
                        m_Logger.info(CN
                            + " ERRROR: No insert statements generated for currrent table!!");
                    } else {
                        lstIter = lstSql.iterator();
                        while (lstIter.hasNext()) {
                            sql = (String) lstIter.next();
                            m_Logger.info(CN + "query = " + sql);
                            con.addBatch(sql, stmt1);
                            nCountCur++;
                        }
                    }
                }
                // This flag is checked independently of the current-table flag, so a type can go
                // to either table, both or neither.
                if (fileTypeObject.isInsertIntoHistoryTable()) {
                    fields.clear();
                    fields.put("DeviceId", new Integer(uObj.getDeviceid()));
                    fields.put("time", new Long(uObj.getTime()));
                    fields.put("os", uObj.getOsName());
                    fields.put("dkFileSystemId", uObj.getFileSystemName());
                    fields.put("DirName", uObj.getDirName());
                    fields.put("dkCommonName", uObj.getUserName());
                    fields.put("dkFileTypeName", fileTypeName);
                    fields.put("sizeBytes", new Long(fileTypeObject.getFileSize()));
                    fields.put("dkDomain", uObj.getDomainName());
                    fields.put("TotalMB", new Double(uObj.getTotalSizeMB()));
                    fields.put("fileTypeCount",
                               new Integer(fileTypeObject.getFileCount()));
                    fields.put("sharePath", uObj.getSharePath());
                    fields.put("addToFS",
                               new Integer(uObj.getAddToFS()));
                    fields.put("dkSharePath", uObj.getSharePath());
                    fields.put("targetType",
                               uObj.getTargetType());
                    lstSql = buildSQLInsertStatementDK("ent_user_file_analysis",
                                                       fields, true);
                    if (lstSql == null) {
                        m_Logger.info(CN
                            + " ERRROR: No insert statements generated for currrent table!!");
                        // Jumping to the next type loses nothing else, because the history step is
                        // the last one in the loop body.
                        continue;
                    }
                    lstIter = lstSql.iterator();
                    while (lstIter.hasNext()) {
                        sql = (String) lstIter.next();
                        m_Logger.debug(CN + "query = " + sql);
                        con.addBatch(sql, stmt2);
                        nCountHist++;
                    }
                }
            } // End while lloop..iterating through all fileTypes

            lStart = System.currentTimeMillis();
            // The current batch runs first; if it throws, the history batch is never executed, and
            // the exception is logged and rethrown.
            con.executeBatch(stmt1);
            lEnd = System.currentTimeMillis();
            m_Logger.info(CN + " Datakey Stats: Time taken to Batch "
                + "insert " + nCountCur + " record into "
                + "ent_user_file_analysis_current" + " table = " + (lEnd - lStart) + " ms");

            lStart = System.currentTimeMillis();
            con.executeBatch(stmt2);
            lEnd = System.currentTimeMillis();

            m_Logger.info(CN + " Datakey Stats: Time taken to Batch "
                + "insert " + nCountHist + " record into "
                + "ent_user_file_analysis" + " table = " + (lEnd - lStart) + " ms");

            fileTypes = null;
        } // end of try block
        catch (SQLException sqle) {
            m_Logger.error(CN + " Error while insert data - " + sqle.getMessage());
            throw sqle;
        } finally {
            dataMgr.releaseConnection(con);
        }
        // Reached only when both batches ran without an SQLException.
        return true;
    }

    /**
     * Writes one path record for a device and time, taking the relative, absolute and root paths
     * and the level from PathInfo. Each built statement is executed at once rather than batched,
     * and true is returned unless an SQLException is thrown.
     */
    public boolean insertFileSystemInfo(int deviceID, long time, PathInfo info)
                                                                               throws SQLException {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        HashMap fields = new HashMap();

        String sql = null;
        List lstSql = null;
        Iterator lstIter = null;

        try {
            fields.clear();
            fields.put("DeviceId", new Integer(deviceID));
            fields.put("Time", new Long(time));
            fields.put("relativePath", info.getRelativePath());
            fields.put("absolutePath", info.getAbsolutePath());
            fields.put("rootPath", info.getRootPath());
            fields.put("level", new Integer(info.getLevel()));
            // The absolute path also fills dkSharePath, the same key name the user file type rows
            // use for their share path.
            fields.put("dkSharePath", info.getAbsolutePath());
            lstSql = buildSQLReplaceStatementDK("ent_fa_local_paths_analysis",
                                                fields, true);
            if (lstSql == null) {
                m_Logger.info(CN + " ERRROR: No insert statements generated for "
                    + "ent_fa_local_paths_analysis");
            } else {
                lstIter = lstSql.iterator();
                while (lstIter.hasNext()) {
                    sql = (String) lstIter.next();
                    m_Logger.info(CN + "query = " + sql);
                    // Each statement is applied as soon as it runs, so when a later statement in
                    // the list fails, the earlier ones have already taken effect.
                    con.executeUpdate(sql);
                }
            }
        } catch (SQLException sqle) {
            m_Logger.error(CN + " Error while insert data - " + sqle.getMessage());
            throw sqle;
        } finally {
            dataMgr.releaseConnection(con);
        }
        return true;
    }

    public boolean insertUserFileTypeInfoList(List lstUserFileTypeInfo) {
        return true; // Not implemented; always reports success.
    }

    /**
     * Current rows match on file system, OS and device at any time; history rows must also match
     * the given time. If the first delete fails, the second is not attempted. Either failure is
     * logged and thrown to the caller.
     */
    public void deleteUserFileTypeInfo(String osName, int deviceId, String currentFS, long time) throws SQLException {

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        Map fields = new HashMap(); // HashMap to store names and values of fields.
        String sql = null; // Stores query to be executed at the end
        try {
            fields.clear();
            fields.put("dkFileSystemId", currentFS);
            fields.put("os", osName);
            fields.put("DeviceId", new Integer(deviceId));
            // Both deletes run immediately on one connection with no batch, so the current-table
            // delete has already been applied when the history delete is tried.
            sql = buildSQLDeleteStatementDK("ent_user_file_analysis_current", fields);
            m_Logger.info(CN + "SQL Query =  " + sql);
            long lStart = System.currentTimeMillis();
            con.executeUpdate(sql);
            long lEnd = System.currentTimeMillis();
            m_Logger.info(CN + " Datakey Stats: Time taken to "
                + "deleteUserFileTypeInfoCurrent = " + (lEnd - lStart) + " ms");

            fields.clear();
            fields.put("dkFileSystemId", currentFS);
            fields.put("os", osName);
            fields.put("DeviceId", new Integer(deviceId));
            // Time is the only extra condition for history; for example, with time 1700 only the
            // history snapshot stamped 1700 goes, and snapshots at 1600 remain.
            fields.put("time", new Long(time));
            sql = buildSQLDeleteStatementDK("ent_user_file_analysis", fields);
            m_Logger.info(CN + "SQL query = " + sql);
            lStart = System.currentTimeMillis();
            con.executeUpdate(sql);
            lEnd = System.currentTimeMillis();
            m_Logger.info(CN + " Datakey Stats: Time taken to "
                + "deleteUserFileTypeInfo = " + (lEnd - lStart) + " ms");

        }

        catch (SQLException sqle) {
            m_Logger.error(CN
                + " ERROR while deleting user file type info- " + sqle.getMessage());
            throw sqle;
        } finally {
            dataMgr.releaseConnection(con);
        }
    }

    public void deleteUserFileTypeInfo(UserFileTypeInfo fileTypeInfo) throws SQLException {
        // No-op.
    }

    /**
     * Each name in the list becomes one file_type_assignment row in the given group, with the name
     * stored both as fileType and as dkFileTypeName. All rows go in one batch. An empty list
     * queues nothing before executeBatch is called, and a name that appears twice is queued twice.
     */
    public void insertNewFileTypeList(List lstNewFileTypes, int unassignedGroupId) throws SQLException {

        int nCount = 0;
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        int stmt = con.getStatementIdentifier();
        Map fields = new HashMap();
        String sql = null;
        try {
            String fileTypeName = null;
            Iterator iter = lstNewFileTypes.iterator();
            while (iter.hasNext()) {

                fileTypeName = (String) iter.next();
                fields.clear();
                fields.put("GroupId", new Integer(unassignedGroupId));
                fields.put("fileType", fileTypeName);
                fields.put("dkFileTypeName", fileTypeName);
                // This overload takes no boolean and returns a single SQL string, unlike the
                // list-returning form used for the user file type tables.
                sql = buildSQLInsertStatementDK("file_type_assignment", fields);
                m_Logger.info(CN + "query = " + sql);
                con.addBatch(sql, stmt);
                // The count is used only in the timing log line.
                nCount++;
            }

            long lStart = System.currentTimeMillis();
            con.executeBatch(stmt);
            long lEnd = System.currentTimeMillis();
            m_Logger.info(CN + " Datakey Stats: Time taken to "
                + "insert " + nCount + " new FileTypes = " + (lEnd - lStart) + " ms");
        } catch (SQLException sqle) {
            m_Logger.error(CN + "Error while inserting new file types - " + sqle.getMessage());
            throw sqle;
        } finally {
            dataMgr.releaseConnection(con);
        }
    }

    /**
     * Deletes user file type information for a specific device and a list of
     * file systems.
     */
    public void deleteUserFileTypeInfoForFSList(int deviceID, List fileSystemList, DataConnection connection)
                                                                                           throws SQLException {
        // Entries of fileSystemList are matched against dkFileSystemId. A failed delete is thrown.
        deleteUserFileTypeInfoForList(deviceID, fileSystemList,
                                      "dkFileSystemId", connection);
    }
    
    
    /**
     * Deletes user file type information for a specific device where the
     * given field matches a value in the list, on the given connection (a connection of its own
     * when none is given).
     */
    protected void deleteUserFileTypeInfoForList(int deviceID, List fsList, String fieldToMatchForList,
                                                 DataConnection connection) throws SQLException {
        
        DataManager dataMgr = null;
        DataConnection con = null;
        
        try {
            dataMgr = DataManager.getInstance();
            // When the caller passes a connection, the delete runs on it; otherwise a pooled one
            // is taken, and the finally block releases it.
            con = (connection != null) ? connection : dataMgr.getConnection();

            String sql = null;
            // Delete a set of file system things for the device Id. 
            sql = buildSQLDeleteStatementDK("ent_user_file_analysis_current", fieldToMatchForList, fsList);
            // The device filter is appended as text after the built statement; for example, device
            // 12 adds " AND DeviceId = 12", so only that device's rows among the listed values are
            // deleted.
            sql = sql + " AND " + "DeviceId" + " = " + deviceID;
            m_Logger.info(CN + "query = " + sql);
            long lStart = System.currentTimeMillis();
            // Only the current table is touched here, and history rows are left in place.
            con.executeUpdate(sql);
            long lEnd = System.currentTimeMillis();
            m_Logger.info(CN + " Datakey Stats: Time taken to "
                + "delete UserFileTypeInfo for list = " + (lEnd - lStart) + " ms");
        } catch (SQLException sqle) {
            m_Logger.error(CN + "Error while deleteing User file type info for FS - " + sqle.getMessage());
            throw sqle;
        } finally {
            // the caller's own connection stays open for the caller
            if (con != connection) {
                // Compared by reference, so the release happens exactly when con was taken from
                // the pool in this method.
                dataMgr.releaseConnection(con);
            }
        }
  
    }
}
