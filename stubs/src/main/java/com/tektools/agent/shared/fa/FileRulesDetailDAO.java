// Stand-in for the host's file rules detail DAO: stores the files a file rule found
// (ent_rules_files), their actions (ent_rules_fileActions) and the rule's run stats (ent_rules_fa_stats).
package com.tektools.agent.shared.fa;

import java.sql.SQLException;
import java.util.Map;

public interface FileRulesDetailDAO
{
    void insertRulesFileData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException;

    void updateFileActionInfoCurrent(Map insertFields, String fileIdent, int deviceId, int ruleId, long time,
                                     String nullToken)
        throws SQLException, IllegalAccessException, NoSuchFieldException;

    void updateFileActionInfoHistorical(Map insertFields, String fileIdent, int deviceId, int ruleId, long time)
        throws SQLException, IllegalAccessException, NoSuchFieldException;

    void insertRulesFileActionDataCurrent(Map insertFields)
        throws SQLException, IllegalAccessException, NoSuchFieldException;

    void insertRulesFileActionDataHistorical(Map insertFields)
        throws SQLException, IllegalAccessException, NoSuchFieldException;

    void insertRulesStatsData(Map insertFields) throws SQLException, IllegalAccessException, NoSuchFieldException;

    void deleteRule(String fileSystemId, int deviceId, int ruleId, long time) throws SQLException;
}
