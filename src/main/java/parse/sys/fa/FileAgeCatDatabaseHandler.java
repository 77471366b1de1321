/*
 * Stores per-filesystem file age category figures for a device by building SQL text and running it
 * through a pooled connection from DataManager. Each category set is written twice, as a history
 * row in ent_file_age_cat and as a row in ent_file_age_cat_current. deleteFileAgeCatForFS clears a
 * filesystem's current rows and its history row for one time. Callers reach the handler through
 * the lazily created shared instance. Text values have single quotes doubled before being placed
 * in literals.
 */
package parse.sys.fa;

import com.tektools.constants.fa.FaConstants;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class FileAgeCatDatabaseHandler extends FaDatabaseHandler implements FaConstants {
	
	private static final String CLASS_NAME_PREFIX = "FileAgeCatDatabaseHandler: ";
	
	/**
	 * The shared handler, created on the first getInstance call and returned on every later one.
	 */
	private static FileAgeCatDatabaseHandler m_FileAgeCatDataHandler = null;
	
	private static Logger m_Logger = Logger.getLogger(FileAgeCatDatabaseHandler.class.getName());
	
	public static FileAgeCatDatabaseHandler getInstance() {
		if(m_FileAgeCatDataHandler == null) {
			m_FileAgeCatDataHandler = new FileAgeCatDatabaseHandler();
		}
		return m_FileAgeCatDataHandler;
	}
	
	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// A null value stays null and is then appended as the text null; for example O'Neil
		// becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Deletes the current entries of a FS for the device and its history entry at the given time.
	 */
	protected void deleteFileAgeCatForFS(int deviceId, String currentFS,
			long time) throws SQLException {
		// Matches on filesystem and device only, so current rows for that pair are removed
		// whatever their time.
		String sql1 = "DELETE FROM " +
						"ent_file_age_cat_current" +
						" WHERE " +
						"FileSystemId" +
						"='" +
						escapeSql(currentFS) +
						"'" +
						" AND " +
						"DeviceId" +
						"=" +
						deviceId;
		
		// Matches on time as well, so only the history row for that exact time goes and earlier
		// history stays.
		String sql2 = "DELETE FROM " +
						"ent_file_age_cat" +
						" WHERE " +
						"FileSystemId" +
						"='" +
						escapeSql(currentFS) +
						"'" +
						" AND " + 
						"DeviceId" +
						"=" +
						deviceId +
						" AND " +
						"time" +
						"=" +
						time;
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		// The statements run in order; if the first throws, the second is not run, and the finally
		// block still returns the connection.
		try {
			m_Logger.info(CLASS_NAME_PREFIX + "query = " + sql1);
			con.executeUpdate(sql1);
			
			m_Logger.info(CLASS_NAME_PREFIX + "query = " + sql2);
			con.executeUpdate(sql2);
		}
		finally {
			dataMgr.releaseConnection(con);
		}
	}
	
	protected void writeFileAgeCategory(
			String osName,
			int deviceId, 
			List accessCatCounts, 
			List accessCatBytes,
			List modCatCounts, 
			List modCatBytes,
            Long recentAccessTime,
            Long recentModTime,
            int addToFS,
            int dirCount,            
            String currentFS,
            String dirName,
            long time,
            int targetType) throws SQLException {
		
		// Each list element becomes a quoted value plus a column named from its position plus one,
		// so index 0 maps to accessCount1; an empty list adds no columns.
		StringBuffer accessCountValBuf = new StringBuffer();
		StringBuffer accessCountCatBuf = new StringBuffer();
		for(int i=0; i< accessCatCounts.size(); i++) {
			String val = (String)accessCatCounts.get(i);
			accessCountValBuf.append(" , ");
			accessCountValBuf.append("'");
			accessCountValBuf.append(escapeSql(val));
			accessCountValBuf.append("'");
			int k = i+1;
			accessCountCatBuf.append(" , " + "accessCount" + k);
		}
		
		StringBuffer accessBytesValBuf = new StringBuffer();
		StringBuffer accessBytesCatBuf = new StringBuffer();
		for(int i=0; i< accessCatBytes.size(); i++) {
			String val = (String)accessCatBytes.get(i);
			// bytes are stored as MB
			val = String.valueOf(Long.parseLong(val)/(1024*1024));
			accessBytesValBuf.append(" , ");
			accessBytesValBuf.append("'");
			accessBytesValBuf.append(val);
			accessBytesValBuf.append("'");
			int k = i+1;
			accessBytesCatBuf.append(" , " + "accessCat" + k);
		}
		
		StringBuffer modCountValBuf = new StringBuffer();
		StringBuffer modCountCatBuf = new StringBuffer();
		for(int i=0; i< modCatCounts.size(); i++) {
			String val = (String)modCatCounts.get(i);
			modCountValBuf.append(" , ");
			modCountValBuf.append("'");
			modCountValBuf.append(escapeSql(val));
			modCountValBuf.append("'");
			int k = i+1;
			modCountCatBuf.append(" , " + "modCount" + k);
		}
		
		StringBuffer modBytesValBuf = new StringBuffer();
		StringBuffer modBytesCatBuf = new StringBuffer();
		for(int i=0; i< modCatBytes.size(); i++) {
			String val = (String)modCatBytes.get(i);
			// bytes are stored as MB
			val = String.valueOf(Long.parseLong(val)/(1024*1024));
			modBytesValBuf.append(" , ");
			modBytesValBuf.append("'");
			modBytesValBuf.append(val);
			modBytesValBuf.append("'");
			int k = i+1;
			modBytesCatBuf.append(" , " + "modCat" + k);
		}
		String insert = null;
		String insert1 = null;
		
		// Column names and values are appended in the same order (access bytes, mod bytes, access
		// counts, mod counts), so the kth element of each list lands in its kth column. A null
		// recentModTime or recentAccessTime is concatenated as the text null, which SQL reads as
		// NULL.
		insert = "insert into " + "ent_file_age_cat" + " (" +
			   	"DeviceId" + ", " + 
				"time" + " , "+ 
				"os" + ", " + 
			   	"FileSystemId" + ", " +
				"tlDir" + ", "+
				"dirCount" + ", " +  
				"lastModified" + ", " + 
				"lastAccessed" + ", " + 
				"addToFS" +
				accessBytesCatBuf.toString() +
				modBytesCatBuf.toString() +
				accessCountCatBuf.toString() +
				modCountCatBuf.toString() +
				", " + 
				"targetType" + 
				") " +
				"values ('" + deviceId + "', '" +
				time + "', '" + 
				escapeSql(osName) + "', '" +
			   	escapeSql(currentFS) + "', '" +
				escapeSql(dirName) + "', " +
				dirCount + ", " + 
				recentModTime + ", " +				
				recentAccessTime  + " , " +
				addToFS +
				accessBytesValBuf.toString() +
				modBytesValBuf.toString() +
				accessCountValBuf.toString() +
			    modCountValBuf.toString() + 
			    "," + targetType + 
			    ")";
		
		// Built from the same buffers and arguments, so the current table gets the same row as the
		// history table.
		insert1 = "insert into " + "ent_file_age_cat_current" + " (" +
		"DeviceId" + ", " + 
		"time" + ", "+ 
		"os" + ", " + 
	   	"FileSystemId" + ", " +
		"tlDir" + ", "+
		"dirCount" + ", " +  
		"lastModified" + ", " + 
		"lastAccessed" + ", " + 
		"addToFS" +
		accessBytesCatBuf.toString() +
		modBytesCatBuf.toString() +
		accessCountCatBuf.toString() +
		modCountCatBuf.toString() +
		", " + 
		"targetType" + 
		") " +
		"values ('" + deviceId + "', '" +
		time + "', '" + 
		escapeSql(osName) + "', '" +
	   	escapeSql(currentFS) + "', '" +
		escapeSql(dirName) + "', " +
		dirCount + ", " + 
		recentModTime + ", " +				
		recentAccessTime  + " , " +
		addToFS +
		accessBytesValBuf.toString() +
		modBytesValBuf.toString() +
		accessCountValBuf.toString() +
	    modCountValBuf.toString() +
	    "," + targetType + 
	    ")";		
		
		DataManager dataMgr =  DataManager.getInstance();
		DataConnection con = dataMgr.getConnection();
		// The history insert runs first; if it throws, the current-table insert is skipped, and
		// the connection is released in both cases.
		try {
			String msg = "query = " + insert;
			m_Logger.info(CLASS_NAME_PREFIX + msg);
			con.executeUpdate(insert);
			
			msg = "query = " + insert1;
			m_Logger.info(CLASS_NAME_PREFIX + msg);
			con.executeUpdate(insert1);
		}
		finally {
			dataMgr.releaseConnection(con);
		}
	}
}
