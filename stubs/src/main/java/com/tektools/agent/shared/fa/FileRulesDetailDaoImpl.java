// Stand-in for the host's file rules detail DAO (see FileRulesDetailDAO). The maps' keys are the
// columns; dk* columns hold data key ids.
package com.tektools.agent.shared.fa;

import com.tektools.datamodel.datakey.dao.impl.DataKeyParentDaoImpl;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

public class FileRulesDetailDaoImpl extends DataKeyParentDaoImpl implements FileRulesDetailDAO
{
    private static final String ACTION_KEY = "fileIdent = ? AND DeviceId = ? AND RuleId = ? AND ";

    public void insertRulesFileData(Map insertFields) throws SQLException
    {
        insertRow("ent_rules_files", insertFields);
    }

    public void updateFileActionInfoCurrent(Map insertFields, String fileIdent, int deviceId, int ruleId, long time,
                                            String nullToken) throws SQLException
    {
        updateRows("ent_rules_files", insertFields, nullToken, ACTION_KEY + "time = ?",
                   new Object[] {fileIdent, new Integer(deviceId), new Integer(ruleId), new Long(time)});
    }

    public void updateFileActionInfoHistorical(Map insertFields, String fileIdent, int deviceId, int ruleId, long time)
        throws SQLException
    {
        updateRows("ent_rules_fileActions", insertFields, null, ACTION_KEY + "actionStartTime = ?",
                   new Object[] {fileIdent, new Integer(deviceId), new Integer(ruleId), new Long(time)});
    }

    public void insertRulesFileActionDataCurrent(Map insertFields) throws SQLException
    {
        insertRow("ent_rules_files", insertFields);
    }

    public void insertRulesFileActionDataHistorical(Map insertFields) throws SQLException
    {
        insertRow("ent_rules_fileActions", insertFields);
    }

    public void insertRulesStatsData(Map insertFields) throws SQLException
    {
        insertRow("ent_rules_fa_stats", insertFields);
    }

    /** Drops the rule's current files on that file system of the device, and its stats of that run. */
    public void deleteRule(String fileSystemId, int deviceId, int ruleId, long time) throws SQLException
    {
        String where = " WHERE dkFileSystemId = ? AND DeviceId = ? AND RuleId = ?";
        run("DELETE FROM ent_rules_files" + where, Arrays.asList(new Object[] {"dkFileSystemId", null, null}),
            Arrays.asList(new Object[] {fileSystemId, new Integer(deviceId), new Integer(ruleId)}), false);
        run("DELETE FROM ent_rules_fa_stats" + where + " AND time = ?",
            Arrays.asList(new Object[] {"dkFileSystemId", null, null, null}),
            Arrays.asList(new Object[] {fileSystemId, new Integer(deviceId), new Integer(ruleId), new Long(time)}), false);
    }
}
