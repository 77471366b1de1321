/*
 * Sets up and finishes the post-processing of a file analysis collection. preamble stores a map of
 * three empty maps on the collectible under fixed keys, and createContentHandler picks a SAX
 * handler by archive name. postamble reads the same keys back and rolls up NAS share totals from
 * the remote-device and share maps. It then calls persistLocalShareData to mark each device's
 * top-level local shares as added to the file system. That static method holds one connection from
 * DataManager for its whole sequence of statements.
 */
package parse.sys.fa;

import com.tektools.kernel.persist.xml.SaxArchiveProcessor;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;
import com.tektools.utils.license.LicenseUtils;

import data.sys.fa.FaModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;

import parse.sys.fa.nas.NASSharesSummaryCalculator;

public class FaSaxArchiveProcessor extends SaxArchiveProcessor 
    implements FaModuleConstants
{
    private static final String CLASS_NAME_PREFIX = "FaArchiveProcessor: ";

    private static Logger m_Logger = Logger.getLogger(FaSaxArchiveProcessor.class.getName());

    public void preamble(Collectible collectible)
    {
    	m_Logger.info(CLASS_NAME_PREFIX + " Time of starting the post processing is : " + System.currentTimeMillis());	
		// These keys must match the ones postamble reads; a key missing there is logged as null
		// and its step is skipped.
		HashMap objectsMap = new HashMap();
		objectsMap.put("remoteDevicesMap",new HashMap());
		objectsMap.put("sharesMap", new HashMap());
		objectsMap.put("localSharesMap", new HashMap());
		collectible.setObject(objectsMap);
	
    }
    /**
     * Chooses the handler by exact, case-sensitive match on the archive name; any other name
     * yields null.
     */
    public ContentHandler createContentHandler(Collectible collectible)
    {
        String lookup = collectible.getArchiveName();

        m_Logger.info(CLASS_NAME_PREFIX + "Creating content handler for: " + lookup);
                
        ContentHandler handler = null;
                
        if ("fileagecat".equals(lookup)) 
        {
            handler = new FileAgeCatContentHandler(collectible);
        } 
        
        else if ("userfiletype".equals(lookup)) 
        {
            handler = new UserFileTypeContentHandler(collectible);        	
        } 
        else if ("filerules".equals(lookup)) 
        {
	    handler = new FileRulesContentHandler(collectible);	    	
        }
        else if ("dirstatsrules".equals(lookup))
        {
	    handler = new DirStatsContentHandler(collectible);	    	
        }

        return handler;
    }

    public void postamble(Collectible collectible)
    {
    	HashMap objectsMap = (HashMap)collectible.getObject();
    	if(objectsMap != null)
    	{
    		HashMap remoteDevicesMap = (HashMap)objectsMap.get("remoteDevicesMap");
    		HashMap sharesMap = (HashMap)objectsMap.get("sharesMap");
    	
    		// The roll-up needs both maps. If it fails, the error is logged and the local share
    		// step below still runs.
    		if(remoteDevicesMap != null && sharesMap != null)
    		{
    			try 
    			{
 			   		NASSharesSummaryCalculator nsc = new NASSharesSummaryCalculator(remoteDevicesMap,sharesMap);
   					nsc.performRollUp();
   					nsc = null;
				}
    			catch (SQLException se) 
    			{
   					m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught.",se);
    			}
    		}
    		else
    		{
    			m_Logger.error(CLASS_NAME_PREFIX +"Either the remoteDevicesMap or sharesMap or both were null, remoteDevicesMap -> " + remoteDevicesMap +
    					", sharesMap -> " + sharesMap);
    			
    		}

    		// Each device appears under two keys: its id as a string, mapped to its list of share
    		// paths, and "time:" plus that id, mapped to a Long collect time. For example, keys
    		// "42" and "time:42" give one call with deviceid 42.
    		HashMap localSharesMap = (HashMap)objectsMap.get("localSharesMap");
    		if(localSharesMap != null && !localSharesMap.isEmpty())
    		{
    			Set keySet = localSharesMap.keySet();
    			if(keySet != null)
    			{
    				Iterator keyIter = keySet.iterator();
    				String id = null;
    				while(keyIter.hasNext())
    				{
    					id = (String)keyIter.next();
    					// Only the plain id keys drive the loop; the id must parse as an int and
    					// its "time:" entry must be present.
    					if(id!=null && !id.startsWith("time:"))
    					{

    						long latestCollectTime = ((Long)localSharesMap.get("time:" + id)).longValue();
    						int deviceid = Integer.parseInt(id);
    						// An SQLException for one device is logged and the loop moves on to
    						// the next device.
    						try 
    						{
    							m_Logger.info(CLASS_NAME_PREFIX + " Invoking persistLocalShares for the deviceid = " + deviceid);	
    							persistLocalShareData(localSharesMap, collectible, latestCollectTime, deviceid);

    						} 
    						catch (SQLException e) 
    						{
    							m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught in localshares map.",e);
    						}
    					}
    				}
    			}
    		}
    		else
    		{
    			m_Logger.error(CLASS_NAME_PREFIX +"the localSharesMap were null, localSharesMap -> " + localSharesMap );
    		}    	
    	}
    	else {
    		m_Logger.error(CLASS_NAME_PREFIX + "objectsMap was null.");
    	}
    	m_Logger.info(CLASS_NAME_PREFIX + " Time of ending the post processing is : " + System.currentTimeMillis());
        return;
    }
    
	// Marks the data of the device's top-level local shares, as listed in the collection, as added to the file system.
	@SuppressWarnings({ "unchecked", "rawtypes", "resource" })
	public static void persistLocalShareData(Map localSharesMap, Collectible collectible, long latestCollectTime, int deviceid) throws SQLException
	{
		// The connection is taken before the try, so the finally runs only once it exists; every
		// query and update in this method shares it.
		DataManager dataMgr = DataManager.getInstance();
		DataConnection conn = dataMgr.getConnection();
		try
		{
		String dkValue = "";
		String sharePath = "";
		HashMap topLevelLocalShareMap = new HashMap<String, String>();

		List localShares = new ArrayList<String>();

		// Selects each distinct pair of file system value and share path recorded for this device
		// at exactly latestCollectTime with targetType 1, joined through sys_dk_values rows of
		// dkTypeId 1.
		String sql = "select distinct " + 
			"sdv.dkValue, " + 
			"eufac.sharePath" + 
			" from " +
			"sys_dk_values sdv inner join " +
			"ent_user_file_analysis_current eufac on eufac.dkFileSystemId = " +
			"sdv.dkId and " +
			"sdv.dkTypeId = 1" +
			" where eufac.DeviceId = " + deviceid + " and " +
			"eufac.targetType = 1" + 
			" and time = " +
			latestCollectTime;

		m_Logger.info(CLASS_NAME_PREFIX + "About to execute query to find the assigned shares for that device -->  " +sql);	

		ResultSet rs = conn.executeQuery(sql);

		while(rs.next())
		{
			dkValue = dataMgr.normalizeSQLString(rs.getString("dkValue"));
			sharePath = dataMgr.normalizeSQLString(rs.getString("sharePath"));
			// A share path read twice keeps the last dkValue in the map, while the list keeps
			// every occurrence.
			topLevelLocalShareMap.put(sharePath, dkValue);
			localShares.add(sharePath);

		}

		m_Logger.info("localShares populated from assignment table is : " + localShares);
		// a separator sorts before any other character, so each path is followed by its own sub-paths
		Collections.sort(localShares, Comparator.comparing(p -> ((String) p).replace('\\', '\0').replace('/', '\0')));
		// Starting from ":" means the first path is compared with the prefix ":/". For example,
		// sorted paths "/data", "/data/x", "/home" keep "/data", then drop "/data/x" because it
		// starts with "/data/", then keep "/home" as the new top level.
		String topLevelSharePath = ":";
		// keep only the top-level share paths in the map; sub-paths are removed
		String pathToCompare = null;
		Iterator pathIter = localShares.iterator();
		{
			while(pathIter.hasNext())
			{
				pathToCompare = (String)pathIter.next();
				if(pathToCompare != null && !pathToCompare.equals("") && !isSubPath(pathToCompare, topLevelSharePath))
				{
					topLevelSharePath = pathToCompare;
				}
				else
				{
					// Null and empty paths are removed here as well, so they never reach the
					// updates.
					topLevelLocalShareMap.remove(pathToCompare);
				}
			}
		}
		// for each local share of the device that is a top-level share, set addToFS for its dkValue
		Iterator localShareIter = ((List)localSharesMap.get(String.valueOf(deviceid))).iterator();
		m_Logger.info("localShare map is : " + localSharesMap);
		while(localShareIter.hasNext())
		{
			String path = (String)localShareIter.next();
			dkValue = (String)topLevelLocalShareMap.get(path);
			if(dkValue != null)
			{
				// Six updates set addToFS to 1 on this device's rows matched to the share's
				// dkValue. The first four join sys_dk_values on dkFileSystemId, and the last two
				// compare FileSystemId with dkValue directly.
				sql = "update ent_user_file_analysis_current eufac " +
				"inner join sys_dk_values sdv on " +
				"eufac.dkFileSystemId = "
				+ "sdv.dkId and "  +
				"sdv.dkTypeId = 1 and " + 
				"eufac.DeviceId = " + deviceid   + " " +
				"and sdv.dkValue = '" + dkValue +"'" + " " +
				"set " + 
				"addToFS = 1";

				m_Logger.info(CLASS_NAME_PREFIX + "About to execute update -> " + sql);
				conn.executeUpdate(sql);

				sql = "update ent_user_file_analysis eufa " +
				"inner join sys_dk_values sdv on " +
				"eufa.dkFileSystemId = "
				+ "sdv.dkId and "  +
				"sdv.dkTypeId = 1 and " + 
				"eufa.DeviceId = " + deviceid   + " " +
				"and sdv.dkValue = '" + dkValue +"'" + " " +
				"set " +
				"addToFS = 1";
				m_Logger.info(CLASS_NAME_PREFIX + "About to execute update -> " + sql);
				conn.executeUpdate(sql);

				sql = "update ent_rules_fa_stats" 
				+ " a join sys_dk_values b on "
				+ "dkFileSystemId = dkId"
				+ " set addToFS=1"
				+ " WHERE DeviceId ="
				+ deviceid
				+" AND dkValue ='" + dkValue + "'";
				m_Logger.info(CLASS_NAME_PREFIX + "About to execute update -> " + sql);
				conn.executeUpdate(sql);

				sql = "update ent_rules_files" 
				+ " a join sys_dk_values b on "
				+ "dkFileSystemId = dkId"
				+ " set addToFS=1" 
				+ " WHERE DeviceId ="
				+ deviceid
				+" AND dkValue ='" + dkValue +"'";

				m_Logger.info(CLASS_NAME_PREFIX + "About to execute update -> " + sql);
				conn.executeUpdate(sql);

				sql = "update ent_file_age_cat_current"
				+ " set addToFS=1"
				+ " WHERE DeviceId ="
				+ deviceid
				+" AND FileSystemId ='" + dkValue + "'";
				m_Logger.info(CLASS_NAME_PREFIX + "About to execute update -> " + sql);
				conn.executeUpdate(sql);

				sql = "update ent_file_age_cat"
				+ " set addToFS=1"
				+ " WHERE DeviceId = "
				+ deviceid
				+" AND FileSystemId ='" + dkValue + "'";

				m_Logger.info(CLASS_NAME_PREFIX + "About to execute update -> " + sql);
				conn.executeUpdate(sql);

			}


		}
		}
		finally{
			// Released even when a query or update throws; the SQLException itself still reaches
			// the caller.
			dataMgr.releaseConnection(conn);
		}

	}

	// Whether the path lies below the parent path: the parent followed by a separator ('/' or '\').
	private static boolean isSubPath(String path, String parent)
	{
		// Both sides are turned to forward slashes, and the parent gets one trailing '/' unless it
		// already ends with one. For example, parent "C:\share" matches "C:\share\sub" but not
		// "C:\shares".
		String parentPath = parent.replace('\\', '/');
		return path.replace('\\', '/').startsWith(parentPath.endsWith("/") ? parentPath : parentPath + "/");
	}

    public boolean isLicensed(Collectible collectible, Object object)
    {
        // The answer depends only on the server license; the collectible and object arguments are
        // not consulted.
        return LicenseUtils.getInstance().isServerLicensed();
    }
    
}
