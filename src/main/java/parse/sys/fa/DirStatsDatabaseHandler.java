/*
 * Database access for directory-statistics parsing, used through one lazily created shared
 * instance. Row inserts, updates and the delete of earlier rows are passed to a
 * DirectoryRulesDetailDAO. The three existence checks build a SQL select by hand and run it on a
 * connection taken from DataManager. Each check gives the connection back in a finally block, so
 * it is released even when the query throws, and returns true when the select yields at least one
 * row.
 */
package parse.sys.fa;

import com.tektools.agent.shared.da.DirectoryRulesDetailDAO;
import com.tektools.agent.shared.da.DirectoryRulesDetailDaoImpl;
import com.tektools.constants.fa.FaConstants;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

public class DirStatsDatabaseHandler extends FaDatabaseHandler implements FaConstants
{
    private final static String CLASS_NAME_PREFIX = "DirStatsDatabaseHandler: ";

    private static Logger   m_Logger = Logger.getLogger(FileAgeCatDatabaseHandler.class.getName());
    private static DirStatsDatabaseHandler m_DirStatsDataHandler;

    private DirectoryRulesDetailDAO m_DirectoryRulesDetailDao = new DirectoryRulesDetailDaoImpl();

    /**
     * Created on the first call and reused afterwards; DirStatsContentHandler gets it in its
     * constructor.
     */
    public static DirStatsDatabaseHandler getInstance() {
        if (m_DirStatsDataHandler == null)
            m_DirStatsDataHandler = new DirStatsDatabaseHandler();

        return m_DirStatsDataHandler;
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String quoteSqlValue(String value) {
        // For example, it's becomes it''s. A null value passes through as null, which the callers'
        // string concatenation then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    public void insertRulesDirectoryData(Map DirStatsFields ) throws SQLException
    {
    	m_DirectoryRulesDetailDao.insertRulesDirectoryData(DirStatsFields);
    }

    public void updateDirectoryActionInfoCurrent(Map insertFields, String dirNameIdent, int deviceId, int ruleId, long time)
			throws SQLException, IllegalAccessException, NoSuchFieldException {
		m_DirectoryRulesDetailDao.updateDirectoryActionInfoCurrent(insertFields, 
				dirNameIdent, deviceId, ruleId, time, "ttnull");
	}

    public void updateDirectoryActionInfoHistorical(Map insertFields, String dirNameIdent, int deviceId, int ruleId, long time)
			throws SQLException, IllegalAccessException, NoSuchFieldException {
		m_DirectoryRulesDetailDao.updateDirectoryActionInfoHistorical(insertFields, 
				dirNameIdent, deviceId, ruleId, time, "ttnull");
	}

    public void insertRulesDirectoryActionDataCurrent(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException
    {
    	m_DirectoryRulesDetailDao.insertRulesDirectoryActionDataCurrent(insertFields);

    }

    public void insertRulesDirectoryActionDataHistorical(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException
    {
    	m_DirectoryRulesDetailDao.insertRulesDirectoryActionDataHistorical(insertFields);

    }

    public void deleteRule(String rootDirName, int deviceId, int ruleId, long time) throws SQLException
    {
    	m_DirectoryRulesDetailDao.deleteRule(rootDirName, deviceId, ruleId, time);
    }

    /**
     * The rule id is an int, so it goes into the SQL text directly without quoting.
     */
    public boolean doesRuleExist(int ruleId) throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
        StringBuffer sqlString = new StringBuffer();

        boolean found = false;

        try {
            con = dataMgr.getConnection();

            sqlString.append("select ruleId from directory_rules where ruleId=" +
                ruleId);

            m_Logger.info(CLASS_NAME_PREFIX +
                "About to execute query " + sqlString.toString());

           	ResultSet rs = con.executeQuery(sqlString.toString());

            // Only the first row is read; further rows still give true.
            if (rs.next())
                found = true;
        }
        finally {
            // Runs even when the query throws, so each call returns its connection to DataManager
            // while the SQLException still reaches the caller.
            dataMgr.releaseConnection(con);
        }

        return found;

    }

    /**
     * Matches ent_rules_directory_current on all four key values. For example, identity a'b,
     * device 5, rule 7 and time 1000 give a where clause of dirNameIdentity = 'a''b' AND DeviceId
     * = 5 AND RuleId = 7 AND Time = 1000.
     */
    public boolean haveActionInformationCurrent(String dirNameIdentity, int deviceId, int ruleId, long time) throws SQLException {

        DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
        StringBuffer sqlString = new StringBuffer();
        boolean found = false;

        try {
            con = dataMgr.getConnection();

            sqlString.append("select dirNameIdentity from ent_rules_directory_current" +
            		" where dirNameIdentity = '" + quoteSqlValue(dirNameIdentity) + "'" + " AND " +
                    "DeviceId" + " = " + deviceId + " AND " +
                    "RuleId" + " = " + ruleId + " AND " +
                    "Time" + " = " + time);

            m_Logger.info(CLASS_NAME_PREFIX +
                "About to execute query " + sqlString.toString());

           	ResultSet rs = con.executeQuery(sqlString.toString());

            if (rs.next())
                found = true;
        }
        finally {
            dataMgr.releaseConnection(con);
        }

        return found;

    }

    /**
     * Same query against ent_rules_directory_history. Its ids are declared long, so the int ids
     * passed by DirStatsContentHandler widen without change.
     */
    public boolean haveActionInformationHistorical(String dirNameIdentity, long deviceId, long ruleId, long time) throws SQLException {

        DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
        StringBuffer sqlString = new StringBuffer();
        boolean found = false;

        try {
            con = dataMgr.getConnection();

            sqlString.append("select dirNameIdentity from ent_rules_directory_history" +
            		" where dirNameIdentity = '" + quoteSqlValue(dirNameIdentity) + "'" + " AND " +
                    "DeviceId" + " = " + deviceId + " AND " +
                    "RuleId" + " = " + ruleId + " AND " +
                    "Time" + " = " + time);

            m_Logger.info(CLASS_NAME_PREFIX +
                "About to execute query " + sqlString.toString());

           	ResultSet rs = con.executeQuery(sqlString.toString());

            if (rs.next())
                found = true;
        }
        finally {
            dataMgr.releaseConnection(con);
        }

        return found;

    }

    /**
     * Called once per summary element with the run-level fields.
     */
    public void insertRulesStatsData(Map statsFields) throws SQLException, IllegalAccessException, NoSuchFieldException
    {
    	m_DirectoryRulesDetailDao.insertRulesStatsData(statsFields);
    }

}
