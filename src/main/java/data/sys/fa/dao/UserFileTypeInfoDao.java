package data.sys.fa.dao;

import com.tektools.utils.DataConnection;

import data.sys.fa.FaModuleConstants;
import data.sys.fa.bo.UserFileTypeInfo;

import java.sql.SQLException;
import java.util.List;

import parse.sys.fa.data.PathInfo;

/**
 * This interface defines the operations for managing the user file type
 * information that will be added by FA data collection.
 * 
 */
public interface UserFileTypeInfoDao extends FaModuleConstants {

    /**
     * add information for a file system.
     * 
     * @param deviceId
     *            - The device Id (this is the pre model data key id for a
     *            device).
     * @param fileSystemInfo
     *            - A <code>PathInfo</code> that contains basic information
     *            about a file system for a device (i.e. path info).
     * @throws SQLException
     */
    public boolean insertFileSystemInfo(int deviceId, long time, PathInfo fileSystemInfo) throws SQLException;

    /**
     * Inserts user file type information into the data model.
     * 
     * @param uFileTypeInfo
     *            A bean containing the file type information for a user.
     * @throws SQLException
     *             if any database operation fails.
     */
    public boolean insertUserFileTypeInfo(UserFileTypeInfo uFileTypeInfo) throws SQLException;

    /**
     * Inserts a list of <code>UserFileTypeInfo</code> objects into the data
     * model.
     * 
     * @param fileTypeInfoList
     *            A list of <code>UserFileTypeInfo</code>
     * @return Returns true if insert was successful for every file type in the list.
     */
    public boolean insertUserFileTypeInfoList(List fileTypeInfoList) throws SQLException;
    
    /**
     * Delete the user file type information from database.
     * 
     * @param fileTypeInfo
     *            A <code>UserFileTypeInfo</code> object.
     */
    public void deleteUserFileTypeInfo(UserFileTypeInfo fileTypeInfo) throws SQLException;

    /**
     * Deletes user file type rows for one device, OS and file system. In UserFileTypeInfoDaoImpl,
     * current-table rows match on file system, OS and device at any time. History rows must also
     * match the given time, so other history snapshots survive. A database failure is thrown.
     */
    public void deleteUserFileTypeInfo(String osType, int deviceId, String currentFS, long time) throws SQLException;

    /**
     * Inserts new file types (names) into the data model.
     * 
     * @param newFileTypes
     * @param newGroupId
     */
    public void insertNewFileTypeList(List newFileTypes, int newGroupId) throws SQLException;

    /**
     * Deletes all of the user file type information that exists in the data
     * model for a specific device and file system.
     * 
     * @param deviceId
     *            - The device identification information.
     * @param fileSystemList
     *            - The file system for the device (i.e. what we are collecting).
     * @param connection
     *            - Connection over which to execute the delete
     */
    public void deleteUserFileTypeInfoForFSList(int deviceId,
                                                List fileSystemList, DataConnection connection) throws SQLException;
}
