/*
 * Writes one share usage snapshot into a current table and a history table, then refits a linear
 * trend for the share and replaces its lr_coeff row. insertShareUsageSummary takes a pooled
 * connection from DataManager, fills the same field map once per table, queues the built
 * statements under one statement identifier and executes them together. Only after that batch runs
 * does calculateTrending read the history table, so the new snapshot is part of the fit. Before
 * each insert into lr_coeff, deleteOldData removes the earlier row for that device and share,
 * using a connection of its own. Trending errors are logged, not thrown.
 */
package data.sys.fa.dao.impl;

import com.tektools.datamodel.datakey.dao.impl.DataKeyParentDaoImpl;
import com.tektools.datamodel.utils.TrendingUtils;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.fa.bo.ShareUsage;
import data.sys.fa.dao.ShareUsageDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A DAO implementation that performs database operations for share usage
 * information.
 * 
 */
public class ShareUsageDAOImpl extends DataKeyParentDaoImpl implements ShareUsageDAO {

    private static Logger m_Logger = Logger.getLogger(ShareUsageDAOImpl.class.getName());
    private static String CN = "ShareUsageDAOImpl";

    public ShareUsageDAOImpl() {
        super();
    }

    @Override
    public void insertShareUsageSummary(ShareUsage shareUsageObject) throws SQLException {

        // A null bean is logged and ignored, so the caller gets no exception and nothing is
        // written.
        if (shareUsageObject == null) {
            m_Logger.error(CN + " Cannot insert null share usage information");
            return;
        }

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        Map fields = new HashMap(); // HashMap to store names and
        // values of fields.
        String sql = null; // Stores query to be executed at the end
        try {

            con = dataMgr.getConnection();
            // Statements for both tables share this one identifier, so the single executeBatch
            // call further down sends them together.
            int stmt1 = con.getStatementIdentifier();

            // Refresh data table
            fields.clear();
            // The device id is stored on the inherited DAO state before either statement list is
            // built, and it is not set again for the history table.
            setDeviceID(shareUsageObject.getDeviceId());
            fields.put("addToFS", shareUsageObject.isAddToFS());
            fields.put("deviceId", shareUsageObject.getDeviceId());
            fields.put("fileTypeCount", shareUsageObject.getFileTypeCount());
            // The share name goes into dkFileSystemId; calculateTrending later looks up this same
            // name as a dkValue in sys_dk_values.
            fields.put("dkFileSystemId", shareUsageObject.getShareName());
            fields.put("sharePath", shareUsageObject.getSharePath());
            fields.put("sizeBytes", shareUsageObject.getSizeBytes());
            fields.put("time", shareUsageObject.getTime());
            fields.put("totalFileCount", shareUsageObject.getTotalFileCount());
            fields.put("userCount", shareUsageObject.getUserCount());
            fields.put("OS", shareUsageObject.getOs());
            fields.put("targetType", shareUsageObject.getFsType());
            // The builder returns a list of SQL strings, and each one is only queued here; nothing
            // reaches the database until the batch is executed.
            List lstSQL = buildSQLReplaceStatementDK("ent_nas_shares_usage_current", fields, true);
            Iterator lstIter = lstSQL.iterator();
            while (lstIter.hasNext()) {
                sql = (String) lstIter.next();
                m_Logger.info(CN + "query = " + sql);
                con.addBatch(sql, stmt1);
            }

            // The history row gets exactly the same fields as the current row, so a column added
            // to one block must also be added to the other.
            fields.clear();
            fields.put("addToFS", shareUsageObject.isAddToFS());
            fields.put("deviceId", shareUsageObject.getDeviceId());
            fields.put("fileTypeCount", shareUsageObject.getFileTypeCount());
            fields.put("dkFileSystemId", shareUsageObject.getShareName());
            fields.put("sharePath", shareUsageObject.getSharePath());
            fields.put("sizeBytes", shareUsageObject.getSizeBytes());
            fields.put("time", shareUsageObject.getTime());
            fields.put("totalFileCount", shareUsageObject.getTotalFileCount());
            fields.put("userCount", shareUsageObject.getUserCount());
            fields.put("OS", shareUsageObject.getOs());
            fields.put("targetType", shareUsageObject.getFsType());
            lstSQL = buildSQLReplaceStatementDK("ent_nas_shares_usage", fields, true);
            lstIter = lstSQL.iterator();
            while (lstIter.hasNext()) {
                sql = (String) lstIter.next();
                m_Logger.info(CN + "query = " + sql);
                con.addBatch(sql, stmt1);
            }

            long lStart = System.currentTimeMillis();
            // If the batch fails, the outer catch logs the error and rethrows it, and the finally
            // block still releases the connection.
            con.executeBatch(stmt1);
            long lEnd = System.currentTimeMillis();
            m_Logger.info(CN + " Datakey Stats: Time taken to "
                + "insert share usage summary history = " + (lEnd - lStart) + " ms");
            // Trending comes after the batch so its history query includes this snapshot; its SQL
            // errors are only logged, so a trending failure does not make this method throw.
            try {
                calculateTrending(shareUsageObject);
            } catch (SQLException sqle) {
                m_Logger.error("Unable to calculate trending information! Details - > ", sqle);
            }
        } // end of try block
        catch (SQLException sqle) {
            m_Logger.error(CN + "Error while inserting share Usage summary history = " + sqle.getMessage());
            throw sqle;
        } finally {
            dataMgr.releaseConnection(con);
        }
    }

    /**
     * For each data key whose value equals the share name, fits a line through the (size in MB,
     * time) history rows with TrendingUtils. It then replaces the lr_coeff row for the device and
     * share with the intercept, the slope and the dates projected for 80, 90 and 100 percent. Its
     * own connection is released in finally.
     */
    public final void calculateTrending(ShareUsage shareUsageObject) throws SQLException {

        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        // The share name is matched by value, so several dkId rows can come back; each one gets
        // its own regression pass.
        String query = " SELECT dkId FROM sys_dk_values WHERE dkValue='"
            + dataMgr.normalizeSQLString(shareUsageObject.getShareName()) + "'";
        m_Logger.info(CN + query);
        try {
            con = dataMgr.getConnection();
            ResultSet rs = con.executeQuery(query);
            String dk_value = "";
            // Bytes are converted to MB inside the SQL, for example 2147483648 bytes becomes 2048,
            // so the fitted coefficients are in MB.
            String usageField = "sizeBytes/1024/1024";
            double[] lrArr = new double[2];
            TrendingUtils t = new TrendingUtils();
            while (rs.next()) {

                String fileSystemId = rs.getString("dkId");
                dk_value = shareUsageObject.getShareName();
                String query1 = " SELECT " + usageField + "," + "time" + " FROM " + "ent_nas_shares_usage" +
                                " WHERE " + "DeviceId" + " = " + shareUsageObject.getDeviceId() + " AND " +
                                "dkFileSystemId" + " = " + fileSystemId;
                lrArr = t.calculateLRCoeff(query1);
                // Two zero coefficients are treated as no fit: the share is skipped, and any
                // earlier lr_coeff row for it stays as it was.
                if (lrArr[0] != 0 || lrArr[1] != 0) {
                    long eightyPerDate = TrendingUtils.calculateLRDate(lrArr[0], lrArr[1], 80);
                    long nintyPerDate = 0;
                    long hundredPerDate = 0;
                    // When the 80 percent date comes back as 0, 1 or 2, the 90 and 100 percent
                    // dates copy that value instead of being computed.
                    if (eightyPerDate == 0 || eightyPerDate == 1 || eightyPerDate == 2) {
                        nintyPerDate = eightyPerDate;
                        hundredPerDate = eightyPerDate;
                    } else {
                        nintyPerDate = TrendingUtils.calculateLRDate(lrArr[0], lrArr[1], 90);
                        hundredPerDate = TrendingUtils.calculateLRDate(lrArr[0], lrArr[1], 100);
                    }
                    // The delete runs before the insert, so each pass replaces the row instead of
                    // adding one; with several matching dkIds, the coefficients of the last one
                    // remain.
                    deleteOldData(shareUsageObject.getDeviceId(), dk_value);

                    // FieldValue holds the share name and DeviceId the device, the two columns
                    // deleteOldData filters on, so the next run finds and replaces this row.
                    String insert = "insert into lr_coeff( DeviceId, FieldName, Intercept, " +
                                    "Slope, EightyPer, NintyPer, HundredPer, TableName, FieldValue, SeriesName) " +
                                    "values(" + shareUsageObject.getDeviceId() + ", \"Usage\"" + ", "
                                    + lrArr[0] + ", " + lrArr[1] + ", "
                                    + eightyPerDate + ", " + nintyPerDate +
                                    ", " + hundredPerDate + ", \""
                                    + "ent_nas_shares_usage" + "\"" + ", " + "\""
                                    + dataMgr.normalizeSQLString(dk_value) + "\""
                                    + ", \"" + "FileSystem" + "\"" + ")";
                    m_Logger.info("calculateTrending insert statement-->" + insert);
                    con.executeUpdate(insert);
                }
            }
        } finally {
            dataMgr.releaseConnection(con);
        }
    }

    /**
     * Takes a separate pooled connection, so calculateTrending holds two connections while this
     * runs. The parameter named fileSystemId receives the share name, which is matched against
     * FieldValue.
     */
    private void deleteOldData(Integer deviceId, String fileSystemId)
        throws SQLException {

        DataManager dm = DataManager.getInstance();
        DataConnection con = dm.getConnection();
        try {
            String delQuery = "delete from lr_coeff where " + "DeviceId" + "=" + deviceId.intValue()
                + " and " + "FieldValue" + "=\""
                + dm.normalizeSQLString(fileSystemId) + "\"";
            m_Logger.info("Delete Query : " + delQuery);
            con.executeUpdate(delQuery);
        } finally {
            dm.releaseConnection(con);
        }
    }
}
