/*
 * Static lookups against the device database; getDeviceForRemoteIP and isFaDataValid each draw a
 * DataConnection from the DataManager singleton and release it before returning.
 * getDeviceForRemoteIP turns a device id or a remote IP into a Device: it first follows a virtual
 * device to its parent, then tries three IP queries in turn and uses the first that returns rows.
 * The two public isFaDataValid wrappers funnel into one private check that passes when the device
 * performing the analysis is the share's own device, or when an assignment row links the
 * performing device to that share by name or path. String inputs go through escapeSql before being
 * placed in quoted SQL literals.
 */
package parse.sys.fa.utils.db;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.fa.FADatabaseConstants;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import parse.sys.fa.data.Device;

public class FADatabaseUtils 
implements FADatabaseConstants
{

	private static Logger m_Logger = Logger.getLogger(FADatabaseUtils.class.getName());	
	
	private static final String CN = "FADatabaseUtils";

	// Escapes backslashes and doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Returns null when no query matches; an SQLException from any query propagates after the
	 * connection is released in finally.
	 */
	public static Device getDeviceForRemoteIP(String remoteIP, String deviceid) throws SQLException 
	{
		String logPrefix = CN + ".getDeviceForRemoteIP(): ";
		
		DataManager dataMgr = DataManager.getInstance();
		
		DataConnection con = null;
		
		Device retVal = null;
		
		try
		{
			con = dataMgr.getConnection();
			
			StringBuffer query1 = new StringBuffer();
			
			
			/*
			 * Getting device first
			 */			
			if(deviceid != null){
								
				// A non-retired row for deviceid is only acted on when its HostOS is one of the
				// two virtual types tested below; any other row, or no row, falls through to the
				// IP search.
				query1.append("SELECT * FROM devices WHERE DeviceId = '").append(escapeSql(deviceid)).append("' AND  ").append("Retire").append(" <> 1");
				
				m_Logger.info(logPrefix + " Attempting to get deviceId for deviceId (" + deviceid + ") using query1-->" + query1.toString());
				
				ResultSet rs = con.executeQuery(query1.toString());

				if(rs.next()){					
					query1.setLength(0);
					m_Logger.info(" "+logPrefix + " HostOS for deviceId (" + deviceid + ") -> " + rs.getString("HostOS"));
					// The first HostOS value is matched case-sensitively, the second ignoring
					// case.
					if("VMware VM".equals( rs.getString("HostOS")) || "EMC Virtual Data Mover".equalsIgnoreCase(rs.getString("HostOS"))){
						
						//VM, look for parent Node 						
						int deviceId = rs.getInt("DeviceId");
						
						String deviceIP = rs.getString("DeviceIPAddress");
						
						String deviceHostName = rs.getString("DeviceHostName");
												
						String readCommunityString = rs.getString("ReadCommunityString");
						
						int snmpPort = rs.getInt("SNMPPort");
						
						int rmAgentPort = rs.getInt("RMAgentport");
						
						int active = rs.getInt("Active");
						
						int pollFlag = rs.getInt("PollFlag");
						
						String hostos = rs.getString("HostOS");
						
						String parameters = rs.getString("Parameters");
						
						int retire = rs.getInt("Retire");
						
						String hostOsName = rs.getString("HostOSName");
						
						String description = rs.getString("DeviceDescription");
						
						int parentDeviceId = rs.getInt("parentDeviceId");
						
						// The returned Device is built from the virtual device's own row; the
						// parent query below only decides whether it is returned.
						retVal = new  Device(deviceId,
								deviceIP,
								deviceHostName,
								rmAgentPort,
								snmpPort,
								readCommunityString,
								active,
								pollFlag,
								hostos,
								parameters,
								retire,
								hostOsName,
								description,
								parentDeviceId);
						
						m_Logger.info("   " + logPrefix + "(VM) remote IP (" + remoteIP + ") associated to deviceID-->" + retVal.getDeviceId());
						
						// The parent id goes in unquoted; getInt gives 0 for a SQL NULL, so a
						// missing parent searches for DeviceId 0. The parent counts only if it has
						// a device_to_agent_types row and is not retired.
						query1.append("SELECT a.* FROM devices AS a INNER JOIN device_to_agent_types AS b ON a.DeviceId = b.DeviceId WHERE a.DeviceId = ").append(retVal.getParentDeviceId()).append(" AND  a.").append("Retire").append(" <> 1");	
						
						m_Logger.info(logPrefix + "Attempting to get deviceId for remoteIP (" + remoteIP + ") using query1-->" + query1.toString());
						
						
						rs = con.executeQuery(query1.toString());
						
						// Either outcome returns at once without trying the IP queries; the
						// finally block still releases the connection.
						if(rs.next()){
							return retVal;
						}else{
							return null;
						}
						
					}
				}				
			}
			
			
			
			// Reached when deviceid is null, no row matched it, or its HostOS was not virtual. The
			// first IP query matches devices whose agent type has OSCategoryId 6.
			query1.setLength(0);
			
			/*
			 * Hit the devices table
			 */
			query1.append("SELECT a.* FROM devices AS a INNER JOIN device_to_agent_types AS b ON a.DeviceId = b.DeviceId INNER JOIN agent_types AS c ON b.AgentTypeId = c.AgentTypeId AND c.OSCategoryId = 6 WHERE a.DeviceIPAddress = '").append(escapeSql(remoteIP)).append("' AND  a.").append("Retire").append(" <> 1");	
			
			m_Logger.info(logPrefix + "Attempting to get deviceId for remoteIP (" + remoteIP + ") using query1-->" + query1.toString());
			
			ResultSet rs = con.executeQuery(query1.toString());
			if (!rs.next()) 
			{
				/*
				 * Attempting to get device from NASShares
				 */
				StringBuffer query2 = new StringBuffer();							
				// Second try: a share with this IP on a device of one of four HostOS values.
				query2.append("SELECT a.* FROM devices AS a INNER JOIN nas_shares AS b on a.DeviceId = b.DeviceId WHERE a.HostOS in ('VFiler','EMC Data Mover','EMC Virtual Data Mover','ONStor VSVR') AND b.ipAddress = '").append(escapeSql(remoteIP)).append("' AND ").append("Retire").append(" <> 1");
				
				m_Logger.info(logPrefix + "Attempting to get deviceId for remoteIP (" + remoteIP + ") using query2-->" + query2.toString());
				
				rs = con.executeQuery(query2.toString());
				if (!rs.next()) 
				{
					/*
					 * Attemting to get device from DeviceToHostIdentity
					 */
					StringBuffer query3 = new StringBuffer();
					// Third try: the IP as a host identity of a device with one of two HostOS
					// values; its result set is used even when empty.
					query3.append("SELECT b.* FROM device_to_hostidentity a INNER JOIN devices b on a.DeviceId = b.DeviceId WHERE a.hostidentity = '")
					.append(escapeSql(remoteIP)).append("' AND b.").append("HostOS").append(" IN ('VFiler','EMC Data Mover') AND b.").append("Retire").append(" <> 1");
							
					m_Logger.info(logPrefix + "Attempting to get deviceId for remoteIP (" + remoteIP + ") using query3-->" + query3.toString());
					
					rs = con.executeQuery(query3.toString());
				}
			}
			
			// Rewinds whichever result set rs now holds, because the earlier next() calls moved
			// its cursor; e.g. when the first query matched, the cursor sits on row 1 and the
			// next() below would otherwise read row 2. This needs a scrollable result set.
			rs.beforeFirst();
						
			if (rs.next())
			{
				int deviceId = rs.getInt("DeviceId");
				String deviceIP = rs.getString("DeviceIPAddress");
				String deviceHostName = rs.getString("DeviceHostName");
				String readCommunityString = rs.getString("ReadCommunityString");
				int snmpPort = rs.getInt("SNMPPort");
				int rmAgentPort = rs.getInt("RMAgentport");
				int active = rs.getInt("Active");
				int pollFlag = rs.getInt("PollFlag");
				String hostos = rs.getString("HostOS");
				String parameters = rs.getString("Parameters");
				int retire = rs.getInt("Retire");
				String hostOsName = rs.getString("HostOSName");
				String description = rs.getString("DeviceDescription");
				int parentDeviceId = rs.getInt("parentDeviceId");
				retVal = new  Device(deviceId,
						deviceIP,
						deviceHostName,
						rmAgentPort,
						snmpPort,
						readCommunityString,
						active,
						pollFlag,
						hostos,
						parameters,
						retire,
						hostOsName,
						description,
						parentDeviceId);
				
				m_Logger.info("   " + logPrefix + "remote IP (" + remoteIP + ") associated to deviceID-->" + retVal.getDeviceId());
				
				// last() then getRow() counts the matches: with 3 rows getRow() is 3, an error is
				// logged, first() goes back to row 1, and the loop logs rows 2 and 3, the first
				// row being the one returned.
				rs.last();
				if (rs.getRow() > 1)
				{
					m_Logger.error("   " + logPrefix + "remoteIP (" + remoteIP + ") associates to total of " + rs.getRow() + " DeviceIDs");
					rs.first();
					while (rs.next())
					{
						deviceId = rs.getInt("DeviceId");
						m_Logger.error("      " + logPrefix + "DeviceID-->" + deviceId);
					}
				}
			
			}
			else
			{	
				m_Logger.info(logPrefix + "Did not find the remote IP address in the device_to_hostidentity table, checking the licensed NAS devices map...");
			}
		}
		finally
		{
			dataMgr.releaseConnection(con);
		}
		
		return retVal;
	
	}
	
	/**
	 * Passes the path with a null name, so the check joins nas_shares to match by sharePath.
	 */
	public static boolean isFaDataValidForSharePath(	int deviceId, 
			int deviceIdPerformingFa, String baseSharePath) throws SQLException {

	

		String logPrefix = CN + ".isFaDataValidForSharePath(): ";



		m_Logger.info(logPrefix + " checking if fa data valid for share name-->" + baseSharePath);


		return isFaDataValid(deviceId, deviceIdPerformingFa, null, baseSharePath);



	}

	/**
	 * Passes the name with a null path, so the check reads remote_shares_assignment alone.
	 */
	public static boolean isFaDataValidForShareName(	int deviceId, 
														int deviceIdPerformingFa,
														String baseShareName) throws SQLException {
	
		

		String logPrefix = CN + ".isFaDataValidForShareName(): ";



		m_Logger.info(logPrefix + " checking if fa data valid for share name-->" + baseShareName);


		return isFaDataValid(deviceId, deviceIdPerformingFa, baseShareName, null);



	}
	
	/**
	 * Example: deviceId 5 with deviceIdPerformingFa 5 returns true with no query; 5 with 9 returns
	 * true only if a row assigns that share of device 5 to host 9.
	 */
	private static boolean isFaDataValid(	int deviceId, 
											int deviceIdPerformingFa, 
											String baseShareName, 
											String baseSharePath) throws SQLException {
		
		
		
		String logPrefix = CN + ".isFaDataValid(): ";
		
		boolean retVal = false;
		
		DataManager dataMgr = DataManager.getInstance();
		
		// Taken before the id test, so each branch releases it itself.
		DataConnection con = dataMgr.getConnection();
		
		//if the deviceids are the same then it's valid to proceed
		if (deviceId ==	deviceIdPerformingFa)
		{
			retVal = true;
			dataMgr.releaseConnection(con);
		}
		else //if not check the assignment table to see if this is ok
		{
			try
			{
				String query = null;
				// A non-null path takes precedence over the name; the path query also requires
				// that share's name to appear in remote_shares_assignment for the same device.
				if(baseSharePath != null){
					query = "SELECT b.DeviceId,c.hostId,b.shareName,b.sharePath FROM nas_shares AS b Inner Join remote_shares_assignment AS c ON b.DeviceId = c.DeviceId AND b.shareName = c.shareName WHERE c.hostId = " + deviceIdPerformingFa + " " +
							"AND b.DeviceId = " + deviceId + " " +
							"AND b.sharePath = '" + escapeSql(baseSharePath) + "'";
				}else{
    				query = "SELECT DeviceId,ShareName,HostId FROM " +
						"remote_shares_assignment WHERE HostId="  +
						deviceIdPerformingFa + " " +
						"AND DeviceId = " + deviceId + " " +
						"AND shareName = '" + escapeSql(baseShareName) + "'";
				}
				m_Logger.info("   " + logPrefix + " query-->" + query);
			
				ResultSet rs = con.executeQuery(query);
				if (rs != null)
				{
					// first() is true when at least one row exists; the result set is closed
					// before the connection is released.
					retVal = rs.first();
					rs.close();
				}
			
			}
			finally
			{
				dataMgr.releaseConnection(con);
			}
		}
		
		m_Logger.info("   " + logPrefix + "is fa data valid-->" +  retVal);
		
		return retVal;
		
	}
	
}
