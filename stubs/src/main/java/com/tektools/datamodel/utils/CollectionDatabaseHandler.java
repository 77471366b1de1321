// Stand-in for the server host's collection database handler: server settings (table
// ssp_settings) and the collection status of each device's tables (table collection_status).
package com.tektools.datamodel.utils;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CollectionDatabaseHandler
{
    public CollectionDatabaseHandler()
    {
    }

    /** The server setting of that name, or null when there is none. */
    public String getSSPValue(String name) throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        try
        {
            con = dataMgr.getConnection();
            PreparedStatement ps = con.prepareStatement("SELECT Value FROM ssp_settings WHERE Name = ?");
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }
    }

    /** Records that the table's data of the device was collected now. */
    public void updateCollectionStatus(int deviceId, String tableName) throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        try
        {
            con = dataMgr.getConnection();
            PreparedStatement ps = con.prepareStatement(
                "REPLACE INTO collection_status (DeviceId, TableName, LastCollectTime) VALUES (?, ?, ?)");
            ps.setInt(1, deviceId);
            ps.setString(2, tableName);
            ps.setLong(3, System.currentTimeMillis());
            ps.executeUpdate();
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }
    }
}
