package data.sys.fa.dao;

import data.sys.fa.FaModuleConstants;
import data.sys.fa.bo.ShareUsage;

import java.sql.SQLException;

/**
 * This interface defines the operations for managing the share usage information
 * that will be added by FA data collection.
 *
 */
public interface ShareUsageDAO extends FaModuleConstants {

    /**
     * Inserts share usage information into the data model.
     * 
     * @param shareUsageObject
     *            A bean containing the share usage information.
     * @throws SQLException
     *             if any database error occurs.
     */
    public void insertShareUsageSummary(ShareUsage shareUsageObject) throws SQLException;
}
