package parse.sys.fa.nas;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.fa.FaModuleConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import parse.sys.fa.data.Device;

/**
 * Works out, for each remote NAS device, which shares are top level within their FS, qtree or
 * vfiler. It stores those addTo* flags in nas_shares_analysis_current and copies addToFS into the
 * file analysis tables.
 */
public class NASSharesSummaryCalculator implements FaModuleConstants {

    private static String CLASS_NAME_PREFIX = "NASSharesSummaryCalculator: ";
    private Logger m_Logger = Logger.getLogger( NASSharesSummaryCalculator.class.getName() );
    
    /**
     * A map of FS names versus their mount paths
     */
    private HashMap m_FSInfo;

    /**
     * A map of Qtree names versus their mount paths
     */
    private HashMap m_QTreeInfo;
    
    /**
     * Map of share names & share paths
     */
    private HashMap m_RawShareNamesAndPaths;
    
    /**
     * Map of device Ids versus remote devices  
     */
    private HashMap m_RemoteDevicesMap;
    
    /**
     * Map of device Ids versus [share name versus share] from the parsers  
     */
    private HashMap m_SharesMap;
    
    /**
     * True when the ttNoNestedShares system property is set; set in getRawSharesInfo and read in
     * updateNASShares.
     */
    private boolean m_NoNestedShares;

    /**
     * Creates a calculator for the given remote devices and their parsed shares.
     */
    public NASSharesSummaryCalculator(Map remoteDevicesMap, Map sharesMap) {
    	// Both maps must be HashMap instances, or these casts throw ClassCastException.
    	m_RemoteDevicesMap = (HashMap)remoteDevicesMap;
    	m_SharesMap = (HashMap)sharesMap;
    }
    
    /**
     * We need to preserve the shares table entries which were not added via the parser, but via the analysis engines. If this table has rows corresponding to a snapshot, in the shares map we won't find
     * such corresponding rows. In which case, the shares in the shares map will be NULL. This method reads all such rows for the current device from this table, so that we can use all that data and form
     * NASShare objects and consider them along with those which are taken from the shares map. 
     * @param deviceObj Device representing the current device for which we are trying to perform summary data.		
     * @param from The starting time stamp of the data in the ent_user_file_analysis_current table 
     * @param to The ending time stamp of the data in the ent_user_file_analysis_current table 
     * @return Map a map of output shares from this table
     */
	private Map getShareMapFromNasSharesAnalysisTable(Device deviceObj, long from, long to)
	{
		Map result = new Hashtable();
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		String queryString = null;
		
		// Constraint the device Id
		queryString = "SELECT * " + " FROM nas_shares_analysis_current WHERE " + "DeviceId" + "=" + deviceObj.getDeviceId();
		
		// When from equals to, only that one timestamp is matched; otherwise both ends are included,
		// as in getRawSharesInfo.
		if (from == to){			
			queryString = queryString + " AND " + "Time" + "= " + from;			
		}
		else{			
			queryString = queryString + " AND " + "Time" + " >= " + from + " AND " + "Time" + " <= " + to;			
		}
		
		if (m_Logger.isDebugEnabled()) {
			String msg = "queryString = " + queryString;
			m_Logger.debug(msg);
		}

		//
		// Fill the raw share map from the database
		//
		try {
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(queryString);
			while(rs.next()){
				// The FileSystemId column holds the raw share name and is the map key, as in the
				// parser map.
				String shareName = rs.getString("FileSystemId");
				String sharePath = rs.getString("sharePath");
				String vfilerName = rs.getString("vFilerName");
				String baseShareName = rs.getString("baseShareName");
				int shareDepth = rs.getInt("shareDepth");
				int addToFs = rs.getInt("addToFS");
				int addToQtree = rs.getInt("addToQTree");
				int addToVFiler = rs.getInt("addToVFiler");	
				long time = rs.getLong("Time");
				
				NASShare nasShare = new NASShare(shareName, sharePath);
				nasShare.setVFilerName(vfilerName);
				nasShare.setBaseShareName(baseShareName);
				nasShare.setShareDepth(shareDepth);
				nasShare.setOs(deviceObj.getOs());
				nasShare.setAddToFS(addToFs);
				nasShare.setAddToQtree(addToQtree);
				nasShare.setAddToVfiler(addToVFiler);
				nasShare.setTimeOfAnalysis(time);
				
				//associate each share with its raw name
				result.put(shareName, nasShare);
				
			}
		}
		catch(SQLException se) {
			// The error is only logged; the rows read so far are returned and used.
			m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught:", se);
		    return result;
		}
		finally {
		    dataMgr.releaseConnection(con);
		}
		return result;
	}
	
    /**
     * Performs the NAS shares summary roll up for every remote device. 
     */
    public void performRollUp() throws SQLException {
    	
    	Set remoteDevicesSet = m_RemoteDevicesMap.keySet();
    	Iterator iter = remoteDevicesSet.iterator();
    	
    	while(iter.hasNext())
    	{
    		// Keys of the remote devices map must be Integer device IDs.
    		Integer deviceID = (Integer)iter.next();
    		Device tmpDevice = (Device)m_RemoteDevicesMap.get(deviceID);
    		
    		m_Logger.info(CLASS_NAME_PREFIX + "Writing out summary data for device ID -> " + deviceID);    		
    		writeSummaryData(tmpDevice);
    	}
    }
    
    /** The main logic for parsing the NAS shares data
     * @param device The Device object for which the summary data needs to be calculated.
     * @throws SQLException If we encounter some SQL problems.
     */
    public void writeSummaryData(Device device) throws SQLException{
    	
    	//get the time range for which the parsers have written data, using the ent_user_file_analysis_current table.
    	long[] range = null;
		// A range of [0,0] makes the queries below match only Time=0.
		range = getTimeRange(device);

		long from = range[0];
		long to = range[1];

		//aggregate the data between these timestamps and set the addTo* flags of the shares
		aggregateData(from, to, device);
	}
    
    
    /** This is the main method
     * @param from The start point of the time range
     * @param to The end point of the time range
     * @param device The device object for which we are calculating the data
     * @throws SQLException
     */
	private void aggregateData(long from, long to, Device device) throws SQLException {
		
		// FS and qtree paths must be loaded first, because getRawSharesInfo calls findFsName and
		// findQtreeName, which read m_FSInfo and m_QTreeInfo.
		getFsAndQtreeInfo(device);
		
		// This also rebuilds m_RawShareNamesAndPaths, which every find*SharePaths method below
		// reads, so it must run before them.
		List nasShares = getRawSharesInfo(from, to, device);
		m_Logger.info(CLASS_NAME_PREFIX + "Size of NAS shares list returned from getRawSharesInfo -> " + nasShares.size());
		
		// For these device types only the top level shares of the whole device are flagged;
		// no nested share paths processing is done for volumes or vfilers.
		if(device.getOs().equalsIgnoreCase("NAS Device") || 
				device.getOs().equalsIgnoreCase("EMC Virtual Data Mover") ||
				device.getOs().equalsIgnoreCase("ONStor") ||
				device.getOs().equalsIgnoreCase("ONStor VSVR")  ||
				device.getOs().equalsIgnoreCase("EMC Isilon") ){

			List topLevelSharePaths = getChildSharePathsForDevice();
			
			updateNASShares(nasShares, topLevelSharePaths);
				
		}else{
			
			// For all other cases continue with the normal algorithm
			
			//map of FS versus set of child shares within it
			Map fs_to_childShares = findChildSharePathsForFS();			
			
			//map of qTree versus set of child shares within it 
			Map qtree_to_childShares = findChildSharePathsForQTree();		
			
			//map of VFiler versus set of child shares within it. 
			Map vfiler_to_childShares = null;
			
			// Get the shares for VFiler(s) if they exist...
			if(device.getOs().equalsIgnoreCase("VFiler")){
				// The device host name is used as the vfiler key, so only shares whose vFilerName
				// equals it can be flagged for the vfiler.
				vfiler_to_childShares = findChildSharePathsForVfiler(device.getHostName());
				
			}
			
			updateNASShares(nasShares, fs_to_childShares, qtree_to_childShares, vfiler_to_childShares);
		}
		//write out to nas_shares_analysis_current and the related tables
		persistNASSharesData(nasShares, device);
	}
	
	/**
	 * This method reads the raw shares for NAS devices from the ent_user_file_analysis_current table 
	 * and forms a list of NASShare objects from them. 
	 * @param from The starting timestamp of the data in the ent_user_file_analysis_current table
	 * @param to The ending timestamp of the data in the ent_user_file_analysis_current table
	 * @param device The Device object corresponding to the current device
	 * @return List a list of shares [NASShares] for the current device
	 */
	private List getRawSharesInfo(long from, long to, Device device){

		List nasShares = new ArrayList();		
		m_RawShareNamesAndPaths = new HashMap();
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		String queryString = null;
		boolean dropLeadingPrefix = false;
		
		try {
			con = dataMgr.getConnection();
			// Read again for every device. When the property is set, shares missing from the
			// parser map are dropped without a log entry, and later every share is flagged
			// addToFS.
			m_NoNestedShares = System.getProperty("ttNoNestedShares") != null;

			if (device.getOs().equals("NetApp") || device.getOs().equals("IBM System Storage N Series") || device.getOs().equals("VFiler") || device.getOs().equals("EMC Data Mover") || device.getOs().equals("ONStor") || device.getOs().equals("ONStor VSVR")) {
				dropLeadingPrefix = true;
			}

			//get all the shares information for this device from the parsers
			Map sharesMapForDevice = (Map)m_SharesMap.get(new Integer(device.getDeviceId()));
			Map shareMapFromNSATable = getShareMapFromNasSharesAnalysisTable(device, from, to);
			
			//get the following info from the raw table for each share
			queryString = "SELECT b.dkValue, sharePath,  MAX(time) FROM " + "ent_user_file_analysis_current" + " a join sys_dk_values b on dkFileSystemId = dkId WHERE " + "DeviceId" + "=" + device.getDeviceId();
						
			if (from == to)
			{			
				queryString = queryString + " AND " + "time" + " = " + from;
			}
			else{			
				// Both ends of the range are included, as in getShareMapFromNasSharesAnalysisTable.
				queryString = queryString + " AND " + "time" + " >= " + from + " AND " + "time" + " <= " + to;
			}
			
			queryString = queryString + " GROUP BY " + "dkValue" + ", " + "sharePath";
			
			if (m_Logger.isDebugEnabled()) {
				String msg = "queryString = " + queryString;
				m_Logger.debug(CLASS_NAME_PREFIX + msg);
			}

		
			//fill the shares maps from the database
			ResultSet rs = con.executeQuery(queryString);
			
			while(rs.next()){
				String shareName = rs.getString(1);
				String normalizedSharePath = normalizeSharePath(rs.getString(2), dropLeadingPrefix);
				NASShare share = (NASShare)sharesMapForDevice.get(shareName);
				if ( share != null )
					share.setPath(normalizedSharePath);
				// Shares not in the parser map are taken from rows this job wrote earlier in
				// nas_shares_analysis_current.
				if ( !m_NoNestedShares && share == null ) {
					share = (NASShare)shareMapFromNSATable.get(shareName);
					if ( share == null ) {
						m_Logger.error(CLASS_NAME_PREFIX + "No data found for " + shareName + " in parser and nas_shares_analysis_current table");
						continue;
					}
				}
				
				if ( share != null ) {
					String fsName = findFsName(normalizedSharePath);
					String qTreeName = findQtreeName(normalizedSharePath);
					share.setFsName(fsName);
					share.setQTreeName(qTreeName);
					// Shares named "null" or with an empty name are still listed and persisted,
					// but their paths play no part in working out child shares.
					if (!shareName.equalsIgnoreCase("null") && !shareName.equalsIgnoreCase("")){
						m_RawShareNamesAndPaths.put(shareName, normalizedSharePath);						
					}
					nasShares.add(share);
				}
			}		
		}
		catch(SQLException se) {
			// The error is only logged; the shares collected so far are still persisted.
			m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught: ", se);
		    return nasShares;
		}
		finally {
		    dataMgr.releaseConnection(con);
		}
		return nasShares;
	}
	
	
	/**
	 * This method reads the max(Time) for this device from nas_storagepath_usage which gives us all the FS/qtrees detected for this device. 
	 * Using this time we fill up the HashMaps - m_FSInfo and m_QTreeInfo. We will need them later on for this device.
	 * @param device The Device object corresponding to the current device.
	 */
	private void getFsAndQtreeInfo(Device device){
		
		m_FSInfo = new HashMap();
		m_QTreeInfo = new HashMap();
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
	
		try {
			int deviceID = device.getDeviceId();
			
			String queryString = "SELECT MAX(" + "Time" + ") FROM " + "nas_storagepath_usage" + " WHERE " + "DeviceId" + "=" + deviceID;
			
			if (m_Logger.isDebugEnabled()) {
				String msg = "queryString = " + queryString;
				m_Logger.debug(CLASS_NAME_PREFIX + msg);
			}
			
			con = dataMgr.getConnection();
			ResultSet rs = con.executeQuery(queryString);

			// MAX over no rows gives NULL, which getLong reads as 0, so the next query then
			// matches Time=0.
			long maxTime = 0;
			while (rs.next()){
				maxTime = rs.getLong(1);
			}
			// The first connection is released here so that a second one can be taken; the finally
			// block releases only the second.
			dataMgr.releaseConnection(con);
		
			queryString = "SELECT " + "Name" + ", " + "MountedOn" + ", " + "spType" + " FROM " + 
			"nas_storagepath_usage" + " WHERE " + "spType" + "!='Unknown' AND " + "DeviceId" + "=" + deviceID + " AND " +
			"Time" + "=" + maxTime;

			if (m_Logger.isDebugEnabled()) {
				String msg = "queryString = " + queryString;
				m_Logger.debug(CLASS_NAME_PREFIX + msg);
			}

			//get the name, mount path and type of each storage path
			con = dataMgr.getConnection();
			ResultSet rs1 = con.executeQuery(queryString);

			while (rs1.next()){
				String name = rs1.getString(1);
				String path = rs1.getString(2);
				String type = rs1.getString(3);

				// Only "FS" and "Qtree" types are kept, with case ignored; other types are
				// dropped.
				if(type.equalsIgnoreCase("FS")){
					m_FSInfo.put(name, path);
				}else if (type.equalsIgnoreCase("Qtree")){
					m_QTreeInfo.put(name, path);
				}				
			}
		}
		catch(SQLException se) {
			m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught: ", se);
		    return;
		}
		finally {
		    dataMgr.releaseConnection(con);
		}
	}

	/**
	 * This fills up the FS name info for a given share.
	 * @param sharePath The share path for which we need the FS name info
	 * @return String The FS name info for this share
	 */
	private String findFsName(String sharePath){
		
		String retFSName = null;
		
		Set keys = m_FSInfo.keySet();
		Iterator iter = keys.iterator();
		
		while(iter.hasNext()){
			
			String fsName = (String)iter.next();
			//get the corresponding storage path for this FS
			String fsPath = (String)m_FSInfo.get(fsName);
			// Only whole path segments match: "/vol/v1" matches "/vol/v1" and "/vol/v1/q", but not
			// "/vol/v10". If several FS paths match, the last one in map order wins.
			if(sharePath.startsWith(fsPath)){
								
				//the share path is the FS path itself
				if(sharePath.length() == fsPath.length()) {
					retFSName = fsName;
				}
				
				//we have to take the next char
				else if(sharePath.charAt(fsPath.length()) == '/'){
					retFSName = fsName;					
				}				
			}
		}
		return retFSName;
	}
	
	/**
	 * This fills up the Qtree name info for a given share.
	 * @param sharePath The share path for which we want to find the Qtree name
	 * @return String The qtree name for this share
	 */
	private String findQtreeName(String sharePath){
		
		String qTreeName = "";
		String matchingPath = "";
		String parentQTree = "";
		
		
		Set keys = m_QTreeInfo.keySet();
		Iterator iter = keys.iterator();
		
		while(iter.hasNext()){

			qTreeName = (String)iter.next();
			String qTreePath = (String)m_QTreeInfo.get(qTreeName);			
			//keep the qtree with the longest path that the share path lies in
			if(sharePath.startsWith(qTreePath) && (qTreePath.length() > matchingPath.length())
					&& (sharePath.length() == qTreePath.length() || qTreePath.endsWith("/")
						|| sharePath.charAt(qTreePath.length()) == '/')){
				parentQTree = qTreeName;
				matchingPath = qTreePath;
			}
		}
		return parentQTree;
	}
	
	/** Figures out the top level shares for the device.
	 * @return List A list of top level share paths for the device. 
	 */
	private List getChildSharePathsForDevice() {
		
		// Returns the outermost share paths of the whole device, with null and empty paths left
		// out.
		List result = new ArrayList();
		
		Collection sharePaths = m_RawShareNamesAndPaths.values();
		List sharePathList = new ArrayList(sharePaths);
		Collections.sort(sharePathList);
		
		// A sorted list puts a path before every path under it, so a path that lies under none of
		// the top-level paths listed so far starts a new top level.
		for (Iterator pathIter = sharePathList.iterator(); pathIter.hasNext(); ) {

			String pathToCompare = (String)pathIter.next();
			
			if ((pathToCompare == null) || (pathToCompare.equals(""))) {
				continue;
			}
			
			if (isNestedShare(pathToCompare, result)) {
				continue;
			}
			
			result.add(pathToCompare);			
		}		
		return result;
	}
	
	/**
	 * This method return all the unique childshare paths for each FS.
	 * @return Map - map of FS name vs the list of child share paths within it. These paths are assumed to be unique 
	 */
	private Map findChildSharePathsForFS(){

		HashMap childShares = new HashMap();
		Set fsNames = m_FSInfo.keySet();
		
		for(Iterator iter = fsNames.iterator(); iter.hasNext();){
			String fs = (String)iter.next();
			String fsPath = (String)m_FSInfo.get(fs);
			List shares = findUniqueChildSharePaths(fsPath, m_RawShareNamesAndPaths);
			childShares.put(fs, shares);
		}
		return childShares;
	}

	
	/**
	 * This method return all the unique childshare paths for each QTree.
	 * @return Map - map of QTree name vs the list of child share paths within it. These paths are assumed to be unique 
	 */
	private Map findChildSharePathsForQTree(){

		HashMap childShares = new HashMap();
		Set qTreeNames = m_QTreeInfo.keySet();
		
		for(Iterator iter = qTreeNames.iterator(); iter.hasNext();){
			String qTree = (String)iter.next();
			String qTreePath = (String)m_QTreeInfo.get(qTree);			
			List shares = findUniqueChildSharePaths(qTreePath, m_RawShareNamesAndPaths);
			childShares.put(qTree, shares);
		}
		return childShares;
	}
	
	
	/**
	 * This method returns all child share paths for a given vfiler name
	 * @return Map - map of VFiler name versus the list of child share paths within it. These paths are assumed to be unique 
	 */
	private Map findChildSharePathsForVfiler(String vFilerName){

		HashMap childShares = new HashMap();
		
		// vFilerName is the device name in this case
		if(vFilerName == null || vFilerName.equalsIgnoreCase(""))
		{
			return childShares;
		}
		
		// All shares of the device go under this single vfiler, with nested paths removed.
		List sharePaths = findUniqueChildSharePathsForVfiler(m_RawShareNamesAndPaths);
		
		childShares.put(vFilerName, sharePaths);		
		return childShares;
	}
	
	/** 
	 * This method inspects a map of share names & share paths, and finds child shares for a given share path
	 * @param path - The path for which we need the child share paths
	 * @param rawShareNamesAndPaths - a map of raw share names ad paths
	 * @return List - list of child share paths for the given path. These paths are assumed to be unique
	 */
	private List findUniqueChildSharePaths(String path, Map rawShareNamesAndPaths){
		
		//get all the share paths 
		List childShares = new ArrayList();
		Set shareNames = rawShareNamesAndPaths.keySet();
		
		for(Iterator iter = shareNames.iterator(); iter.hasNext();){

			String shareName = (String)iter.next();
			String sharePath = (String)rawShareNamesAndPaths.get(shareName);
			
			if(sharePath == null || sharePath.equals("")){
				continue;
			}else if(sharePath.startsWith(path)){
				
				 // Paths are added when nothing already listed is a strict prefix, and any longer
				 // paths they prefix are removed, so only the outermost paths remain whatever the
				 // map order.
				 if ( isNestedShare(sharePath, childShares) == false) {
		 			   childShares.add(sharePath);
		 			   cleanChildShares(sharePath, childShares);
				 }
				// A share at the storage path itself covers all others, so the search stops;
				// cleanChildShares has already removed deeper paths added before it.
				if ( sharePath.equalsIgnoreCase(path) == true ) {
					break;
				}
			}
		}
		return childShares;
	}
	
	/** 
	 * This method inspects a map of share names & share paths, and finds ALL child shares. Used by VFilers.
	 * @param rawShareNamesAndPaths - a map of raw share names ad paths
	 * @return List - list of child share paths. These paths are assumed to be unique
	 */
	private List findUniqueChildSharePathsForVfiler(Map rawShareNamesAndPaths){
		
		//get all the share paths 
		List childSharePaths = new ArrayList();
		Collection sharePaths = rawShareNamesAndPaths.values();
		
		for(Iterator iter = sharePaths.iterator(); iter.hasNext();){

			String sharePath = (String)iter.next();
			
			if(sharePath == null || sharePath.equals("") || isNestedShare(sharePath, childSharePaths) == true){
				continue;
			}
			childSharePaths.add(sharePath);
			cleanChildShares(sharePath, childSharePaths);
		}
		return childSharePaths;
	}
	
	/**
	 * A path counts as nested only if it lies under a listed path: that path is a strict, shorter
	 * prefix ending at a "/" of it ("/vol/v1/q" under "/vol/v1", not "/vol/v10"); equal paths are
	 * not nested, so duplicates can both be kept.
	 */
	private boolean isNestedShare(String sharePath, List shareList) {
		
		boolean isNested = false;
		
		Iterator iter = shareList.iterator();
		
		while(iter.hasNext()) {
			String currentSharePath = (String)iter.next();
			if (sharePath.startsWith(currentSharePath)) {
				if (sharePath.length() > currentSharePath.length() && (currentSharePath.endsWith("/")
						|| sharePath.charAt(currentSharePath.length()) == '/')) {
					isNested = true;
					break;
				} 
			}			
		}
		
		return isNested;
	}
	
	/**
	 * Removes listed paths that lie under sharePath (as in isNestedShare); sharePath itself
	 * stays because its length is equal.
	 */
	private void cleanChildShares(String sharePath, List childShares) {
		
		for ( Iterator iter = childShares.iterator(); iter.hasNext() ; ) {			
			String currentSharePath = (String)iter.next();
			if ( currentSharePath.startsWith(sharePath) ) { 
				if ( currentSharePath.length() > sharePath.length() && (sharePath.endsWith("/")
						|| currentSharePath.charAt(sharePath.length()) == '/') ) {
					iter.remove();
				}
			}			
		}
		
	}
	
	/**
	 * This method sets the flag addToFS = 1 for shares which are top level shares for the whole device,
	 * or whose path is empty or unassigned. 
	 */
	private void updateNASShares(List nasShares, List topLevelSharePaths){
		
		//check each share whether it was a top level share
		for(Iterator iter = nasShares.iterator(); iter.hasNext();){
			
			NASShare currentShare = (NASShare)iter.next();			
			String sharePath = currentShare.getPath();		
	
			// Paths that are empty, null or start with "ttnull" are always flagged, whether top
			// level or not.
			if( sharePath != null && !sharePath.equals("") && !sharePath.startsWith("ttnull") ){
				
				if(topLevelSharePaths.contains(sharePath)){
					currentShare.setAddToFS(1);
				}				
			}
			else{
				currentShare.setAddToFS(1);
			}
		}
	}
	
	
	/**
	 * This method will write out the flags addToFS, addToQTree, and addToVfiler for each share entry.
	 * @param nasShares list of NASShare objects representing the individual shares for the device.
	 * @param fs_to_childShares map of FS versus the set of child share contained within it.
	 * @param qtree_to_childShares map of qtree versus the set of child share contained within it.
	 * @param vfiler_to_childShares map of Vfiler versus the set of child share contained within it.
	 */
	private void updateNASShares(List nasShares, Map fs_to_childShares, Map qtree_to_childShares, Map vfiler_to_childShares){
		
		//check each share whether it was a top level share for the FS, Qtree, vfiler and if so add the appropriate flags
		for(Iterator iter = nasShares.iterator(); iter.hasNext();){
			
			NASShare currentShare = (NASShare)iter.next();			
			String sharePath = currentShare.getPath();		
	
			if ( m_NoNestedShares != true && sharePath != null && ( !sharePath.equals(""))) {
				
				//check whether it was a child share for the FS
				m_Logger.info(CLASS_NAME_PREFIX + "fs_to_childShares -> " + fs_to_childShares + ", currentShare FS name -> " + currentShare.getFsName());				
				if(fs_to_childShares.containsKey(currentShare.getFsName())){
					
					List childShares = (List)fs_to_childShares.get(currentShare.getFsName());
					m_Logger.info(CLASS_NAME_PREFIX + "FS childShares -> " + childShares);
					if(childShares.contains(sharePath)){
						currentShare.setAddToFS(1);
					}
				}
				
				//check whether it was a child share for the qTree
				m_Logger.info(CLASS_NAME_PREFIX + "qtree_to_childShares -> " + qtree_to_childShares + ", currentShare qtree name -> " + currentShare.getQTreeName());
				if(qtree_to_childShares.containsKey(currentShare.getQTreeName())){
					
					List childShares = (List)qtree_to_childShares.get(currentShare.getQTreeName());
					m_Logger.info(CLASS_NAME_PREFIX + "qtree childShares -> " + childShares);
					if(childShares.contains(sharePath)){
						currentShare.setAddToQtree(1);
					}
				}
				
				//check whether it was a child share for the vfiler
				m_Logger.info(CLASS_NAME_PREFIX + "vfiler_to_childShares -> " + vfiler_to_childShares + ", currentShare Vfiler name -> " + currentShare.getVFilerName());
				if(vfiler_to_childShares != null && vfiler_to_childShares.containsKey(currentShare.getVFilerName())){
					
					List childShares = (List)vfiler_to_childShares.get(currentShare.getVFilerName());
					m_Logger.info(CLASS_NAME_PREFIX + "vfiler childShares -> " + childShares);
					if(childShares.contains(sharePath)){
						currentShare.setAddToVfiler(1);
						// A top-level vfiler share is also flagged for the FS.
						currentShare.setAddToFS(1);
					}
				}				
			}
			else{
				currentShare.setAddToFS(1);
				
				if(currentShare.getVFilerName() != null && !currentShare.getVFilerName().equals("")){
					currentShare.setAddToVfiler(1);
				}
			}
		}
	}
	
	/**
	 * This method persists to data in the list to the database.
	 * @param nasShares list of NASShare objects representing the individual shares for the device.
	 * @param device The device object corresponding to the current device
	 * @throws SQLException if we encounter problems writing data to the database
	 */
	private void persistNASSharesData(List nasShares, Device device) throws SQLException {
		
	   Iterator iter = nasShares.iterator();
	   List nasSharesTableQueries = new ArrayList();
	   List entFaCurrentQueries = new ArrayList();
	   List entFaHistoricalQueries = new ArrayList();
	   List entFileAgeCatCurrentQueries = new ArrayList();
	   List entFileAgeCatHistoricalQueries = new ArrayList();
	   List entRulesFaStatQueries = new ArrayList();
	   List entRulesFilesQueries = new ArrayList();
	   int deviceID = device.getDeviceId();
	   
	   while (iter.hasNext()) {
		  
		   NASShare currentShare = (NASShare)iter.next();

		   //write out the rows to nas_shares_analysis_current
		   String update = "REPLACE INTO " + "nas_shares_analysis_current" 
		   	   + " set fsName='" + DataManager.getInstance().normalizeSQLString(String.valueOf(currentShare.getFsName())) + "', " + "qTreeName" + "='" + DataManager.getInstance().normalizeSQLString(String.valueOf(currentShare.getQTreeName())) + "', "
		   	   + "vFilerName" + "='" + DataManager.getInstance().normalizeSQLString(String.valueOf(currentShare.getVFilerName())) + "', " + "addToFS" + "=" + currentShare.getAddToFS() + ", " + "addToQTree" + "=" 
		   	   + currentShare.getAddToQtree() + ", " + "addToVFiler" + "=" + currentShare.getAddToVfiler() + ", " + "DeviceId" + " =" + deviceID + ", "
		   	   + "Time" + " =" + currentShare.getTimeOfAnalysis() + ", " + "FileSystemId" + " ='" + DataManager.getInstance().normalizeSQLString(currentShare.getName()) + "'" + "," + "sharePath" + " ='"
			   + DataManager.getInstance().normalizeSQLString(currentShare.getPath()) + "'" + ", " + "baseShareName" + "='" + DataManager.getInstance().normalizeSQLString(currentShare.getBaseShareName()) + "', "
			   + "shareDepth" + "=" + currentShare.getShareDepth();
			   


		   nasSharesTableQueries.add(update);

		   if (m_Logger.isDebugEnabled()) {
			   String msg = "update = " + update;
			   m_Logger.debug(CLASS_NAME_PREFIX + msg);
		   }

		   m_Logger.debug(CLASS_NAME_PREFIX + "persistNASSharesData : addToFs = " + currentShare.getAddToFS() + " for the Share = " + currentShare.getPath());
		   
		   //the remaining tables are only updated for shares flagged for the FS or the vfiler
		   if(currentShare.getAddToFS() != 1 && currentShare.getAddToVfiler() != 1)
		   {
			   continue;
		   }

		   //update for the ent_rules_fa_stats table
		   update = "update ent_rules_fa_stats a join sys_dk_values b on dkFileSystemId = dkId set addToFS=" + currentShare.getAddToFS() + " WHERE " + "DeviceId" + " =" + deviceID + 
		   " AND " + "dkValue" + " ='" + DataManager.getInstance().normalizeSQLString(currentShare.getName()) + "'";


		   if (m_Logger.isDebugEnabled()) {
			   String msg = "update = " + update;
			   m_Logger.info(CLASS_NAME_PREFIX + msg);
		   }
		   entRulesFaStatQueries.add(update);
		   
		   //update for the ent_rules_files table
		   update = "update ent_rules_files a join sys_dk_values b on dkFileSystemId = dkId set addToFS=" + currentShare.getAddToFS() + " WHERE " + "DeviceId" + " =" + deviceID + 
				   " AND " + "dkValue" + " ='" + DataManager.getInstance().normalizeSQLString(currentShare.getName()) + "'";
		   
		   m_Logger.info(CLASS_NAME_PREFIX + update);
		   
		   if (m_Logger.isDebugEnabled()) {
			   String msg = "update = " + update;
			   m_Logger.info(CLASS_NAME_PREFIX + msg);
		   }
		   entRulesFilesQueries.add(update);	   

		   //update for the ent_user_file_analysis_current
		   update = "update ent_user_file_analysis_current a join sys_dk_values b on dkFileSystemId = dkId set addToFS=" + currentShare.getAddToFS() + " WHERE " + "DeviceId" + " =" + deviceID + 
		   " AND " + "dkValue" + " ='" + DataManager.getInstance().normalizeSQLString(currentShare.getName()) + "'";

		   if (m_Logger.isDebugEnabled()) {
			   String msg = "update = " + update;
			   m_Logger.debug(CLASS_NAME_PREFIX + msg);
		   }
		   entFaCurrentQueries.add(update);

		   //update for the ent_user_file_analysis historical table
		   update = "update ent_user_file_analysis a join sys_dk_values b on dkFileSystemId = dkId set addToFS=" + currentShare.getAddToFS() + " WHERE " + "DeviceId" + " =" + deviceID + 
		   " AND " + "dkValue" + " ='" + DataManager.getInstance().normalizeSQLString(currentShare.getName()) + "'";


		   if (m_Logger.isDebugEnabled()) {
			   String msg = "update = " + update;
			   m_Logger.debug(CLASS_NAME_PREFIX + msg);
		   }
		   entFaHistoricalQueries.add(update);
		   
		   //update for the ent_file_age_cat_current table
		   update = "update ent_file_age_cat_current set addToFS=" + currentShare.getAddToFS() + " WHERE " + "DeviceId" + " =" + deviceID + 
		   " AND " + "FileSystemId" + " ='" + DataManager.getInstance().normalizeSQLString(currentShare.getName()) + "'";


		   if (m_Logger.isDebugEnabled()) {
			   String msg = "update = " + update;
			   m_Logger.debug(CLASS_NAME_PREFIX + msg);
		   }
		   entFileAgeCatCurrentQueries.add(update);

		   //update for the ent_file_age_cat historical table
		   update = "update ent_file_age_cat set addToFS=" + currentShare.getAddToFS() + " WHERE " + "DeviceId" + " = " + deviceID + 
		   " AND " + "FileSystemId" + " ='" + DataManager.getInstance().normalizeSQLString(currentShare.getName()) + "'";


		   if (m_Logger.isDebugEnabled()) {
			   String msg = "update = " + update;
			   m_Logger.debug(CLASS_NAME_PREFIX + msg);
		   }
		   entFileAgeCatHistoricalQueries.add(update);
		   
	   } 

	   //insert data into the tables
	   insertData(nasSharesTableQueries);
	   insertData(entFaCurrentQueries);
	   insertData(entFaHistoricalQueries);
	   insertData(entFileAgeCatCurrentQueries);
	   insertData(entFileAgeCatHistoricalQueries);
	   insertData(entRulesFaStatQueries);
	   insertData(entRulesFilesQueries);

	   m_Logger.info(CLASS_NAME_PREFIX + "nasSharesTableQueries.size() --> " + nasSharesTableQueries.size() + " for " + deviceID);
	   m_Logger.info(CLASS_NAME_PREFIX + "entFaCurrentQueries.size() --> " + entFaCurrentQueries.size() + " for " + deviceID);
	   m_Logger.info(CLASS_NAME_PREFIX + "entFaHistoricalQueries.size() --> " + entFaHistoricalQueries.size() + " for " + deviceID);
	   m_Logger.info(CLASS_NAME_PREFIX + "entFileAgeCatCurrentQueries.size() --> " + entFileAgeCatCurrentQueries.size()	+ " for " + deviceID);
	   m_Logger.info(CLASS_NAME_PREFIX + "entFileAgeCatHistoricalQueries.size() --> " + entFileAgeCatHistoricalQueries.size() + " for " + deviceID);
	   m_Logger.info(CLASS_NAME_PREFIX + "entRulesFaStatQueries.size() --> " + entRulesFaStatQueries.size() + " for " + deviceID);
	   m_Logger.info(CLASS_NAME_PREFIX + "entRulesFilesQueries.size() --> " + entRulesFilesQueries.size() + " for " + deviceID);		   
	}
	
	/** This method converts backslashes to slashes and, if requested, strips off everything up to the first colon 
	 * 
	 * @param sharePath The share path which we will normalize
	 * @param dropLeadingPrefix Boolean indicating whether the leading prefix should be dropped.
	 * @return String a normalized version of the share path
	 */
	private String normalizeSharePath(String sharePath, boolean dropLeadingPrefix){
		
		// A null path gives the empty string.
		String result = "";
		
		if(sharePath != null){
			result = sharePath.replace('\\', '/');
			
			if(dropLeadingPrefix){				
				// The colon index is taken from the unconverted path; replacing one char with
				// another keeps the length, so the index still fits. With no colon, indexOf gives
				// -1 and the whole path is kept. Example: "filer:/vol/v1/q1" becomes "/vol/v1/q1".
				result = result.substring(sharePath.indexOf(':')+1);				
			}
		}
		return result;
	}
	
	/* 
	 * Figures out the time range for which we will perform the aggregation.
	 * 
	 * @param device The device for which we need the range
	 * @return long [] range containing the minTime and MaxTime.
	 */
	private long [] getTimeRange(Device device){
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		String queryString = null;
		long[] range = new long[2];
	
		try {
			con = dataMgr.getConnection();
			queryString = "SELECT min(time), max(time) FROM ent_user_file_analysis_current WHERE " + "DeviceId" +"=" + device.getDeviceId();
			ResultSet rs = con.executeQuery(queryString);

			// MIN and MAX always return one row. For a device with no rows both are NULL and read
			// as 0, so the range becomes [0,0].
			if(rs.next()){
				range[0] = rs.getLong(1);
				range[1] = rs.getLong(2);
			}
		}
		catch(SQLException se) {
			// On error the range is left at [0,0] and the roll-up goes on with it.
			m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught: ", se);
		    return range;
		}
		finally {
		    dataMgr.releaseConnection(con);
		}
		return range;
	}	
	
	/** Inserts data into the database table in batches of 200 statements. 
	 * List sqlStringList List containing SQL strings to run.
	 */
	private void insertData(List sqlStringList) {
		
		DataManager dataMgr = null;
		DataConnection con = null;
		String sqlString = null;
		
		try {
			dataMgr = DataManager.getInstance();
			con = dataMgr.getConnection();
			int stmt = con.getStatementIdentifier();

			Iterator iter = sqlStringList.iterator();
			while (iter.hasNext()) {				
				int j = 0;
				// Statements are sent in batches of at most 200; 450 statements go as 200, 200 and
				// 50.
				while(iter.hasNext() && (j < 200)) {
					sqlString = (String)iter.next();
					con.addBatch(sqlString, stmt);				
					j++;
				}
				con.executeBatch(stmt);
			}
		} 
		catch(SQLException se) {
			// sqlString is the last statement added to the batch, not always the one that failed.
			m_Logger.error(CLASS_NAME_PREFIX + "Error updating the database, sqlString: " + sqlString);
		    m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught: ", se);
		}
		finally {
			dataMgr.releaseConnection(con);
		}
	}
	
}
