/*
 * Provides one shared handler that writes file rule and file action records and checks whether
 * such records exist. Write and delete calls pass their arguments unchanged to a
 * FileRulesDetailDAO held by the handler. The existence checks build their own SQL text, run it on
 * a connection from the shared DataManager, and release that connection in a finally block. Any
 * string placed inside quotes in that SQL goes through escapeSqlLiteral. getUpdateSet uses the
 * same escaping when it turns a column-to-value map into a comma-separated assignment list.
 */
package parse.sys.fa;

import com.tektools.agent.shared.fa.FileRulesDetailDAO;
import com.tektools.agent.shared.fa.FileRulesDetailDaoImpl;
import com.tektools.constants.fa.FaConstants;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Database access for file rules and file action information.
 */
public class FileRulesDatabaseHandler
                                    extends FaDatabaseHandler
                                    implements FaConstants
{
    /**
     * Every log call in this class puts this prefix in front of its message, so these lines can be
     * told apart in a shared log.
     */
    private static final String CLASS_NAME_PREFIX =
                                        "FileRulesDatabaseHandler: ";

    /** singleton. */
    private static FileRulesDatabaseHandler m_FileRulesDataInsertor = null;

    /** We only need one instance of logger. */
    private static Logger m_Logger =
                                Logger.getLogger(FileRulesDatabaseHandler.class.getName());

    /**
     * Get an instance of this class
     */
    public static FileRulesDatabaseHandler getInstance()
    {
        // The first call creates the handler and every later call returns that same object, so all
        // callers share the DAO field below.
        if(m_FileRulesDataInsertor == null)
        {
            m_FileRulesDataInsertor = new FileRulesDatabaseHandler();
        }

        return m_FileRulesDataInsertor;
    }


    /**
     * Every write and delete method below goes through this one DAO. The existence checks do not
     * use it; they query the database directly.
     */
    private FileRulesDetailDAO m_FileRulesDetailDao = new FileRulesDetailDaoImpl();

    /**
     * Insert the rules_detail information to the rules table.
     */
    public void insertRulesFileData(Map insertFields)
                            throws SQLException, IllegalAccessException, NoSuchFieldException
    {
        // The map is passed through unchanged, so the DAO decides which columns are written and
        // how values are converted.
        m_FileRulesDetailDao.insertRulesFileData(insertFields);
    }


    /**
     * Update the rules_detail information to the rules_stats table
     */
    public void updateFileActionInfoCurrent(Map insertFields
                                                        , String fileIdent
                                                        , int deviceId
                                                        , int ruleId
                                                        , long time)
                        throws SQLException, IllegalAccessException, NoSuchFieldException
    {
         // Passes the caller's arguments plus the fixed string "ttnull" as a last argument, which
         // the historical variant below does not pass.
         m_FileRulesDetailDao.updateFileActionInfoCurrent(insertFields
                                                                      , fileIdent
                                                                      , deviceId, ruleId
                                                                      , time
                                                                      , "ttnull");
    }


    /**
     * Update the rules_detail information to the rules_stats table
     */
    public void updateFileActionInfoHistorical(Map insertFields, String fileIdent
                                                            , int deviceId, int ruleId, long time)
                                throws SQLException, IllegalAccessException, NoSuchFieldException
    {
        // Unlike the current variant, this call passes no extra trailing argument.
        m_FileRulesDetailDao.updateFileActionInfoHistorical(insertFields
                                            , fileIdent
                                            , deviceId, ruleId
                                            , time);
    }


    /**
     * Insert the rules_detail information to the rules_stats table
     */
    public void insertRulesFileActionDataCurrent(Map insertFields)
                                                throws SQLException, IllegalAccessException, NoSuchFieldException
    {
        m_FileRulesDetailDao.insertRulesFileActionDataCurrent(insertFields);
    }

    /**
     * Insert the rules_detail information to the rules_stats table
     */
    public void insertRulesFileActionDataHistorical(Map insertFields)
                                throws SQLException, IllegalAccessException, NoSuchFieldException
    {
        m_FileRulesDetailDao.insertRulesFileActionDataHistorical(insertFields);
    }

    /**
     * Insert the rules_detail information to the rules_stats table
     */
    public void insertRulesStatsData(Map insertFields)
                                throws SQLException, IllegalAccessException, NoSuchFieldException
    {
        m_FileRulesDetailDao.insertRulesStatsData(insertFields);
    }

    public void deleteRule(String fileSystemId, int deviceId, int ruleId, long time) throws SQLException
    {
        // Any SQLException thrown by the DAO propagates to the caller unchanged.
        m_FileRulesDetailDao.deleteRule(fileSystemId, deviceId, ruleId, time);
    }


    public boolean doesRuleExist(int ruleId) throws SQLException
    {
        // Returns true when file_rules has at least one row with this rule id; only the first row
        // is looked at. Because the id is an int, it is appended to the SQL as plain decimal text
        // with no quoting.
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        StringBuffer sqlString = new StringBuffer();
        ResultSet rs = null;
        boolean found = false;
        try
        {
            con = dataMgr.getConnection();
            sqlString.append("select ruleId from file_rules where ruleId=" + ruleId);
            m_Logger.info(CLASS_NAME_PREFIX + "About to execute query " + sqlString.toString());

            rs = con.executeQuery(sqlString.toString());
            if(rs.next())
            {
                found = true;
            }
        }
        finally
        {
            // The connection goes back to the DataManager whether the query returns or throws. A
            // thrown SQLException still reaches the caller, because the method has no catch.
            dataMgr.releaseConnection(con);
        }

        return found;
    }


    /**
    * Check to see if we have the file action information present in the current version
    * of the database file action table
    */
    public boolean haveActionInformationCurrent(String fileIdent, int deviceId, int ruleId, long time)
                                                            throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        StringBuffer sqlString = new StringBuffer();
        ResultSet rs = null;
        boolean found = false;
        try
        {
            con = dataMgr.getConnection();
            // Matches ent_rules_files on identifier, device, rule and exact time. For example,
            // fileIdent "a'b", device 3, rule 7 and time 1000 give "where FileIdent = 'a''b' AND
            // DeviceId = 3 AND ruleId = 7 AND time = 1000". A null fileIdent appears as the quoted
            // text null, because escapeSqlLiteral returns null and string concatenation prints it
            // that way.
            sqlString.append("select " + "FileIdent"
                                        +
                                       " from " + "ent_rules_files"
                                        + " where "
                                        +  "FileIdent"
                                        + " = '"
                                        + escapeSqlLiteral(fileIdent) + "'"
                                        + " AND "
                                        +  "DeviceId"
                                        + " = "
                                        + deviceId
                                       + " AND " + "ruleId"
                                       + " = " + ruleId
                                      + " AND " + "time"
                                      + " = " + time);
            m_Logger.info(CLASS_NAME_PREFIX + "About to execute query " + sqlString.toString());
            rs = con.executeQuery(sqlString.toString());
            if(rs.next())
            {
                found = true;
            }
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }
        return found;
    }


    /**
     * Check to see if we have the file action information present in the historical version
     * of the database file action table
     */
    public boolean haveActionInformationHistorical(String fileIdent, int deviceId, int ruleId, long time)
                                                            throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        StringBuffer sqlString = new StringBuffer();
        ResultSet rs = null;
        boolean found = false;
        try
        {
            con = dataMgr.getConnection();
            // Runs the same kind of check against ent_rules_fileActions, but compares the time
            // with actionStartTime. A row counts only when its start time equals the given time
            // exactly.
            sqlString.append("select "
                                        + "fileIdent"
                                        +
                                       " from "
                                        + "ent_rules_fileActions"
                                        + " where "
                                        + "fileIdent"
                                        + " = '"
                                        + escapeSqlLiteral(fileIdent) + "'"
                                        + " AND "
                                        +  "DeviceId"
                                        + " = "
                                        + deviceId
                                       + " AND " + "RuleId"
                                       + " = " + ruleId
                                      + " AND " + "actionStartTime"
                                      + " = " + time);
            m_Logger.info(CLASS_NAME_PREFIX + "About to execute query " + sqlString.toString());
            rs = con.executeQuery(sqlString.toString());
            if(rs.next())
            {
                found = true;
            }
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }

        return found;
    }


    /**
    * Check to see if we have the rules files details information present in the current version
    * of the database file action table
    */
    public boolean haveActionInformation(String fileIdent, int deviceId, int ruleId)
                                                            throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        StringBuffer sqlString = new StringBuffer();
        boolean found = false;
        ResultSet rs = null;
        try
        {
            con = dataMgr.getConnection();
            // Has no time condition, so any row in ent_rules_fileActions for this identifier,
            // device and rule makes the result true, whatever its start time.
            sqlString.append("select "
                                            +   "fileIdent"
                                        +
                                       " from "
                                            + "ent_rules_fileActions"
                                       + " where "
                                            +   "fileIdent"
                                        +
                                       " = '" + escapeSqlLiteral(fileIdent) + "'"
                                      + " AND "
                                            +   "DeviceId"
                                            +
                                        " = " + deviceId
                                      + " AND "
                                            + "RuleId"
                                      + " = " + ruleId);

            m_Logger.info(CLASS_NAME_PREFIX + "About to execute query " + sqlString.toString());
            rs = con.executeQuery(sqlString.toString());

            if(rs.next())
            {
                found = true;
            }
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }

        return found;
    }

    /**
     * Escape quote and backslash characters of a value placed inside a
     * quoted SQL string literal.
     */
    private static String escapeSqlLiteral(String value)
    {
        // Null is the only input that yields null; every other value yields a string at least as
        // long as the input.
        if(value == null)
        {
            return null;
        }
        // The extra capacity of eight leaves room for a few doubled characters before the buffer
        // has to grow; longer output still works, it just reallocates.
        StringBuffer sb = new StringBuffer(value.length() + 8);
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Each backslash and each single quote is written twice and every other character
            // once. So "it's" becomes "it''s", and one backslash becomes two.
            if(c == '\\' || c == '\'')
            {
                sb.append(c);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Run through the map and create the update set string
     */
    public String getUpdateSet(Map insertFields)
    {
        StringBuffer sb = new StringBuffer();

        int cnt = 0;
        // Returns null for a null map. An empty map, or one whose values are all null, gives an
        // empty string instead.
        if(insertFields == null)
        {
            return null;
        }

        // Pairs come out in the map's own iteration order, so the column order of the result
        // depends on the Map implementation the caller passes.
        Set set = insertFields.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext())
        {
            Map.Entry  entry = (Map.Entry)iterator.next();
            String key = (String) entry.getKey();

            Object v = entry.getValue();
            // A null value skips its column entirely, so that column is left out of the list
            // instead of being set to NULL.
            if(v == null)
            {
                continue;
            }

            /*
             * If this is not the first time we've entered
             * then add a comma to the set string
             */
            if(cnt != 0)
            {
                sb.append(",");
            }

            // The key is written exactly as given, with no quoting or escaping, so it must already
            // be usable as a column name.
            sb.append(key).append(" = ");

            // Numbers are written as their Java decimal text: Long 10 gives 10 and Float 1.5f
            // gives 1.5.
            if (v instanceof Long )
            {
                sb.append(((Long) v).longValue());
            }
            else if (v instanceof Integer )
            {
                sb.append(((Integer) v).intValue());
            }
            else if (v instanceof Float )
            {
                sb.append(((Float) v).floatValue());
            }
            else if (v instanceof Double )
            {
                sb.append(((Double) v).doubleValue());
            }
            else if (v instanceof String)
            {
                // Strings are escaped and then quoted, so "O'Neil" becomes 'O''Neil'.
                sb.append("'").append(escapeSqlLiteral((String)v)).append("'");
            }
            else if (v instanceof Boolean)
            {
                // Booleans are written as 1 or 0, not as true or false.
                sb.append((((Boolean)v).booleanValue() ? 1 : 0));
            }
            else
            {
                // Any other value type, such as a Date, stops the whole build with
                // IllegalStateException, and the partly built string is dropped.
                throw new IllegalStateException("Unknown Data Type: " + v);
            }
            // Counts only pairs actually written, so a comma goes before every written pair except
            // the first, even when earlier entries were skipped. For example, {a=null, b=1L,
            // c="x"}, iterated in that order, gives "b = 1,c = 'x'".
            cnt++;
        }
        return sb.toString();
    }
}
