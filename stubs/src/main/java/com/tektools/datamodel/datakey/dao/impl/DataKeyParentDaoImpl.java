// Stand-in for the server host's data key DAO base. A column named dk* holds the id of its value in
// sys_dk_values (looked up, or added when new); the maps handed in carry the values themselves,
// strings already escaped for a quoted SQL literal (DataManager.normalizeSQLString).
package com.tektools.datamodel.datakey.dao.impl;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataKeyParentDaoImpl
{
    private static final String CLASS_NAME_PREFIX = "DataKeyParentDaoImpl: ";

    private static Logger m_DkLogger = Logger.getLogger(DataKeyParentDaoImpl.class.getName());

    /** data key type of each dk column; 1 file system and 3 file type are the ones the code joins on */
    private static final Map DK_TYPES = new HashMap();
    static
    {
        DK_TYPES.put("dkFileSystemId", new Integer(1));
        DK_TYPES.put("dkCommonName", new Integer(2));
        DK_TYPES.put("dkFileTypeName", new Integer(3));
        DK_TYPES.put("dkDomain", new Integer(4));
        DK_TYPES.put("dkSharePath", new Integer(5));
    }

    private int m_DkDeviceId;

    public DataKeyParentDaoImpl()
    {
    }

    /** The device whose data the next statements are for. */
    public void setDeviceID(int deviceId)
    {
        m_DkDeviceId = deviceId;
    }

    public List buildSQLInsertStatementDK(String table, Map columns, boolean createKeys) throws SQLException
    {
        List l = new ArrayList();
        l.add(buildRowStatement("INSERT INTO ", table, columns, createKeys));
        return l;
    }

    public String buildSQLInsertStatementDK(String table, Map columns) throws SQLException
    {
        return buildRowStatement("INSERT INTO ", table, columns, true);
    }

    public List buildSQLReplaceStatementDK(String table, Map columns, boolean createKeys) throws SQLException
    {
        List l = new ArrayList();
        l.add(buildRowStatement("REPLACE INTO ", table, columns, createKeys));
        return l;
    }

    /** DELETE of the rows where every non-null column of the map has its value. */
    public String buildSQLDeleteStatementDK(String table, Map where) throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try
        {
            StringBuffer sb = new StringBuffer("DELETE FROM ").append(table).append(" WHERE 1 = 1");
            for(Iterator it = where.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry)it.next();
                if(e.getValue() != null)
                {
                    String col = (String)e.getKey();
                    sb.append(" AND ").append(col).append(" = ").append(literal(con, col, e.getValue(), false));
                }
            }
            return sb.toString();
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }
    }

    /** DELETE of the rows whose column holds one of the values; it ends in that condition. */
    public String buildSQLDeleteStatementDK(String table, String column, List values) throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try
        {
            StringBuffer sb = new StringBuffer("DELETE FROM ").append(table).append(" WHERE ").append(column).append(" IN (NULL");
            for(Iterator it = values.iterator(); it.hasNext();)
            {
                sb.append(", ").append(literal(con, column, it.next(), false));
            }
            return sb.append(")").toString();
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }
    }

    private String buildRowStatement(String verb, String table, Map columns, boolean createKeys) throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try
        {
            StringBuffer cols = new StringBuffer();
            StringBuffer vals = new StringBuffer();
            for(Iterator it = columns.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry)it.next();
                if(e.getValue() == null)
                {
                    continue;
                }
                String col = (String)e.getKey();
                cols.append(cols.length() == 0 ? "" : ", ").append(col);
                vals.append(vals.length() == 0 ? "" : ", ").append(literal(con, col, e.getValue(), createKeys));
            }
            return verb + table + " (" + cols + ") VALUES (" + vals + ")";
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }
    }

    private String literal(DataConnection con, String column, Object value, boolean createKeys) throws SQLException
    {
        if(DK_TYPES.containsKey(column))
        {
            return String.valueOf(dkId(con, column, value.toString(), createKeys));
        }
        if(value instanceof String)
        {
            return "'" + value + "'";
        }
        if(value instanceof Boolean)
        {
            return ((Boolean)value).booleanValue() ? "1" : "0";
        }
        return value.toString();
    }

    /**
     * The sys_dk_values id of a dk column's value (given escaped as for a SQL literal); a new id
     * when the value is new and createKeys is set, otherwise 0, which no row has.
     */
    private int dkId(DataConnection con, String column, String escapedValue, boolean createKeys) throws SQLException
    {
        int type = ((Integer)DK_TYPES.get(column)).intValue();
        String value = unescape(escapedValue);
        PreparedStatement ps = con.prepareStatement("SELECT dkId FROM sys_dk_values WHERE dkTypeId = ? AND dkValue = ?");
        ps.setInt(1, type);
        ps.setString(2, value);
        ResultSet rs = ps.executeQuery();
        if(rs.next())
        {
            return rs.getInt(1);
        }
        if(!createKeys)
        {
            return 0;
        }
        ps = con.prepareStatement("INSERT IGNORE INTO sys_dk_values (dkTypeId, dkValue) VALUES (?, ?)");
        ps.setInt(1, type);
        ps.setString(2, value);
        ps.executeUpdate();
        m_DkLogger.debug(CLASS_NAME_PREFIX + "new data key " + type + ":" + value + " for device " + m_DkDeviceId);
        return dkId(con, column, escapedValue, false);
    }

    /** The value a quoted SQL literal with this escaped text stands for. */
    private static String unescape(String escaped)
    {
        StringBuffer sb = new StringBuffer(escaped.length());
        for(int i = 0; i < escaped.length(); i++)
        {
            char c = escaped.charAt(i);
            if((c == '\\' || (c == '\'' && i + 1 < escaped.length() && escaped.charAt(i + 1) == '\''))
               && i + 1 < escaped.length())
            {
                c = escaped.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** INSERT of one row from a column map (nulls left out), its values as parameters. */
    protected void insertRow(String table, Map columns) throws SQLException
    {
        List names = new ArrayList();
        List values = new ArrayList();
        for(Iterator it = columns.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry)it.next();
            if(e.getValue() != null)
            {
                names.add(e.getKey());
                values.add(e.getValue());
            }
        }
        StringBuffer sql = new StringBuffer("INSERT INTO ").append(table).append(" (");
        for(int i = 0; i < names.size(); i++)
        {
            sql.append(i == 0 ? "" : ", ").append(names.get(i));
        }
        sql.append(") VALUES (");
        for(int i = 0; i < names.size(); i++)
        {
            sql.append(i == 0 ? "?" : ", ?");
        }
        run(sql.append(")").toString(), names, values, true);
    }

    /**
     * UPDATE of the rows matching the condition (with ? for the whereValues) to the map's values;
     * a value equal to nullToken is set to NULL.
     */
    protected void updateRows(String table, Map columns, String nullToken, String condition, Object[] whereValues)
        throws SQLException
    {
        List names = new ArrayList();
        List values = new ArrayList();
        StringBuffer sql = new StringBuffer("UPDATE ").append(table).append(" SET ");
        for(Iterator it = columns.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry)it.next();
            if(e.getValue() != null)
            {
                sql.append(names.isEmpty() ? "" : ", ").append(e.getKey()).append(" = ?");
                names.add(e.getKey());
                values.add(e.getValue().equals(nullToken) ? null : e.getValue());
            }
        }
        sql.append(" WHERE ").append(condition);
        for(int i = 0; i < whereValues.length; i++)
        {
            names.add(null);
            values.add(whereValues[i]);
        }
        run(sql.toString(), names, values, true);
    }

    /**
     * Runs the statement with the values as parameters (names: the column of each value, null
     * where none); a value of a dk column becomes its id.
     */
    protected void run(String sql, List names, List values, boolean createKeys) throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try
        {
            Object[] params = new Object[values.size()];
            for(int i = 0; i < params.length; i++)
            {
                Object v = values.get(i);
                String name = (String)names.get(i);
                if(v != null && name != null && DK_TYPES.containsKey(name))
                {
                    v = new Integer(dkId(con, name, v.toString(), createKeys));
                }
                else if(v instanceof String)
                {
                    v = unescape((String)v);
                }
                else if(v instanceof Boolean)
                {
                    v = new Integer(((Boolean)v).booleanValue() ? 1 : 0);
                }
                params[i] = v;
            }
            PreparedStatement ps = con.prepareStatement(sql);
            for(int i = 0; i < params.length; i++)
            {
                ps.setObject(i + 1, params[i]);
            }
            m_DkLogger.debug(CLASS_NAME_PREFIX + sql);
            ps.executeUpdate();
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }
    }
}
