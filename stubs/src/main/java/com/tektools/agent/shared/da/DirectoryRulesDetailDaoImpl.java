// Stand-in for the host's directory rules detail DAO (see DirectoryRulesDetailDAO). The maps' keys
// are the columns.
package com.tektools.agent.shared.da;

import com.tektools.datamodel.datakey.dao.impl.DataKeyParentDaoImpl;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

public class DirectoryRulesDetailDaoImpl extends DataKeyParentDaoImpl implements DirectoryRulesDetailDAO
{
    private static final String ACTION_KEY = "dirNameIdentity = ? AND DeviceId = ? AND RuleId = ? AND Time = ?";

    public void insertRulesDirectoryData(Map insertFields) throws SQLException
    {
        insertRow("ent_rules_directory_current", insertFields);
    }

    public void updateDirectoryActionInfoCurrent(Map insertFields, String dirNameIdentity, int deviceId, int ruleId,
                                                 long time, String nullToken) throws SQLException
    {
        updateRows("ent_rules_directory_current", insertFields, nullToken, ACTION_KEY,
                   new Object[] {dirNameIdentity, new Integer(deviceId), new Integer(ruleId), new Long(time)});
    }

    public void updateDirectoryActionInfoHistorical(Map insertFields, String dirNameIdentity, int deviceId, int ruleId,
                                                    long time, String nullToken) throws SQLException
    {
        updateRows("ent_rules_directory_history", insertFields, nullToken, ACTION_KEY,
                   new Object[] {dirNameIdentity, new Integer(deviceId), new Integer(ruleId), new Long(time)});
    }

    public void insertRulesDirectoryActionDataCurrent(Map insertFields) throws SQLException
    {
        insertRow("ent_rules_directory_current", insertFields);
    }

    public void insertRulesDirectoryActionDataHistorical(Map insertFields) throws SQLException
    {
        insertRow("ent_rules_directory_history", insertFields);
    }

    public void insertRulesStatsData(Map insertFields) throws SQLException
    {
        insertRow("ent_rules_da_stats", insertFields);
    }

    /** Drops the rule's current directories under that root of the device, and its stats of that run. */
    public void deleteRule(String rootDirName, int deviceId, int ruleId, long time) throws SQLException
    {
        String where = " WHERE rootDirName = ? AND DeviceId = ? AND RuleId = ?";
        run("DELETE FROM ent_rules_directory_current" + where, Arrays.asList(new Object[3]),
            Arrays.asList(new Object[] {rootDirName, new Integer(deviceId), new Integer(ruleId)}), false);
        run("DELETE FROM ent_rules_da_stats" + where + " AND time = ?", Arrays.asList(new Object[4]),
            Arrays.asList(new Object[] {rootDirName, new Integer(deviceId), new Integer(ruleId), new Long(time)}), false);
    }
}
