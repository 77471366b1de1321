// Stand-in for the host's directory rules detail DAO: stores the directories a directory stats rule
// found (ent_rules_directory_current), their actions (also ent_rules_directory_history) and the
// rule's run stats (ent_rules_da_stats).
package com.tektools.agent.shared.da;

import java.sql.SQLException;
import java.util.Map;

public interface DirectoryRulesDetailDAO
{
    void insertRulesDirectoryData(Map insertFields) throws SQLException;

    void updateDirectoryActionInfoCurrent(Map insertFields, String dirNameIdentity, int deviceId, int ruleId,
                                          long time, String nullToken)
        throws SQLException, IllegalAccessException, NoSuchFieldException;

    void updateDirectoryActionInfoHistorical(Map insertFields, String dirNameIdentity, int deviceId, int ruleId,
                                             long time, String nullToken)
        throws SQLException, IllegalAccessException, NoSuchFieldException;

    void insertRulesDirectoryActionDataCurrent(Map insertFields)
        throws SQLException, IllegalAccessException, NoSuchFieldException;

    void insertRulesDirectoryActionDataHistorical(Map insertFields)
        throws SQLException, IllegalAccessException, NoSuchFieldException;

    void insertRulesStatsData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException;

    void deleteRule(String rootDirName, int deviceId, int ruleId, long time) throws SQLException;
}
