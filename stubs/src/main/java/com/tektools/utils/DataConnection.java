// Stand-in for the server host's database connection: one JDBC connection, a new statement for
// each call, result sets that scroll, and batches by statement id.
package com.tektools.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataConnection
{
    private static final String CLASS_NAME_PREFIX = "DataConnection: ";

    private static Logger m_Logger = Logger.getLogger(DataConnection.class.getName());

    private Connection m_Connection;

    /** statements opened on this connection, closed when it is released */
    private List m_Statements = new ArrayList();

    private Map m_Batches = new HashMap();

    DataConnection(Connection connection)
    {
        m_Connection = connection;
    }

    private Connection connection() throws SQLException
    {
        if(m_Connection == null)
        {
            throw new SQLException("connection already released");
        }
        return m_Connection;
    }

    public ResultSet executeQuery(String sql) throws SQLException
    {
        Statement st = connection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        m_Statements.add(st);
        return st.executeQuery(sql);
    }

    public int executeUpdate(String sql) throws SQLException
    {
        Statement st = connection().createStatement();
        try
        {
            return st.executeUpdate(sql);
        }
        finally
        {
            st.close();
        }
    }

    /** A statement whose values the caller sets as parameters; closed when the connection is released. */
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        PreparedStatement ps = connection().prepareStatement(sql);
        m_Statements.add(ps);
        return ps;
    }

    public int getStatementIdentifier() throws SQLException
    {
        Statement st = connection().createStatement();
        m_Statements.add(st);
        int id = m_Batches.size() + 1;
        m_Batches.put(new Integer(id), st);
        return id;
    }

    public void addBatch(String sql, int stmtId) throws SQLException
    {
        batch(stmtId).addBatch(sql);
    }

    public int[] executeBatch(int stmtId) throws SQLException
    {
        Statement st = batch(stmtId);
        try
        {
            return st.executeBatch();
        }
        finally
        {
            st.clearBatch();
        }
    }

    private Statement batch(int stmtId) throws SQLException
    {
        Statement st = (Statement)m_Batches.get(new Integer(stmtId));
        if(st == null)
        {
            throw new SQLException("no batch statement " + stmtId);
        }
        return st;
    }

    /** Closes the statements and result sets of this connection and gives the connection up, once. */
    Connection release()
    {
        Connection c = m_Connection;
        m_Connection = null;
        for(Iterator it = m_Statements.iterator(); it.hasNext();)
        {
            try
            {
                ((Statement)it.next()).close();
            }
            catch(SQLException e)
            {
                m_Logger.warn(CLASS_NAME_PREFIX + "closing a statement: " + e);
            }
        }
        m_Statements.clear();
        m_Batches.clear();
        return c;
    }
}
