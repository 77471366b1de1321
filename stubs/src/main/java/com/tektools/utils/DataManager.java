// Stand-in for the server host's database manager: hands out JDBC connections to the server
// database (MariaDB), whose URL is the system property tektools.db.url.
package com.tektools.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataManager
{
    private static final String CLASS_NAME_PREFIX = "DataManager: ";

    private static Logger m_Logger = Logger.getLogger(DataManager.class.getName());

    private static DataManager m_Instance = null;

    /** connections released and ready to be handed out again */
    private LinkedList m_Idle = new LinkedList();

    public static synchronized DataManager getInstance()
    {
        if(m_Instance == null)
        {
            m_Instance = new DataManager();
        }
        return m_Instance;
    }

    public DataConnection getConnection() throws SQLException
    {
        synchronized(m_Idle)
        {
            while(!m_Idle.isEmpty())
            {
                Connection c = (Connection)m_Idle.removeFirst();
                if(c.isValid(2))
                {
                    return new DataConnection(c);
                }
                c.close();
            }
        }
        String url = System.getProperty("tektools.db.url", "jdbc:mariadb://127.0.0.1:3306/fa");
        m_Logger.debug(CLASS_NAME_PREFIX + "opening a connection to " + url);
        return new DataConnection(DriverManager.getConnection(url));
    }

    /** Closes what the connection opened and keeps it for reuse; null and a second release do nothing. */
    public void releaseConnection(DataConnection con)
    {
        if(con == null)
        {
            return;
        }
        Connection c = con.release();
        if(c != null)
        {
            synchronized(m_Idle)
            {
                m_Idle.add(c);
            }
        }
    }

    /** Escapes a value for use inside a quoted SQL literal: a backslash is doubled, a quote doubled. */
    public String normalizeSQLString(String value)
    {
        if(value == null)
        {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
