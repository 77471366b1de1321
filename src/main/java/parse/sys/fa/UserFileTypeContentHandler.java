package parse.sys.fa;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.fa.FADatabaseConstants;
import data.sys.fa.FaModuleConstants;
import data.sys.fa.bo.FileType;
import data.sys.fa.bo.ShareUsage;
import data.sys.fa.bo.UserFileTypeInfo;
import data.sys.fa.dao.UserFileTypeInfoDao;
import data.sys.fa.dao.impl.UserFileTypeInfoDaoImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import mod.sys.fa.utils.FileAnalysisUtils;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import parse.sys.fa.data.Device;
import parse.sys.fa.data.PathInfo;
import parse.sys.fa.nas.NASShare;
import parse.sys.fa.utils.db.FADatabaseUtils;

public class UserFileTypeContentHandler extends DefaultHandler implements 
		FaModuleConstants, FADatabaseConstants
{
	private static final String CLASS_NAME_PREFIX = "UserFileTypeContentHandler: ";
	private static final String OU_STRING = ".OU=";
	private Logger m_Logger = Logger.getLogger( UserFileTypeContentHandler.class.getName() );
	private Collectible m_Collectible;
	private UserFileTypeDatabaseHandler m_DbHandler;
	private Map m_FileTypeToGroupId;	// Maps file types to their associated group id
	private Map m_UserFileTypes;		// Contains the file types for the current owner
	private List m_NewFileTypes;
	private UserFileTypeInfo m_UserFileInfo;
	private Device m_RemoteDevice = null;
	private PathInfo m_PathInfo;
	private long m_Time;					// Collection time
	private long m_SizeBytes;				// Total size of all files for this file type
	private int m_FileTypeCount;
	private int m_UnassignedGroupId;        // Default group id for any file types not assigned to a group
	private int m_UngroupedFTDetailsFlag = 0;
	private int m_Level;
	private int m_AddToFS = 0;
	private int m_RemoteOrLocalDeviceId;
	private boolean m_RemoteDeviceFound;
	private boolean m_LocalShareOrPathFound = false;
	private long m_FSUserCountSummary = 0;
	private long m_FSFileTypeCountSummary = 0;
	private long m_FSFileCountSummary = 0;
	private double m_FSSizeBytesSummary = 0.0;
	private ShareUsage m_ShareUsage = null;
	private String m_OsName; 
	private String m_FileTypeName;
	private String m_RemoteIp;                // RemoteIp associated with this share, if applicable
	private String m_RemoteDeviceId;
	private String m_DomainName;
	private String m_CommonName;
	private String m_CurrentFS = "";           // Current root dir name (i.e. 't:', '/server/shared')
	private String m_BaseShare = "";          // Current base share
	private String m_DirName = "";
	private StringBuffer m_Accumulator;	
	private int m_DuplicateEntries;


	private String m_SharePath="";
	
	
	private String m_ParentTag=null;

	
	private String m_ShareName=null;
	private Integer m_TargetType=null;

	
	/*
	 * 	Method Name: UserFileTypeContentHandler
	 *  Description: Constructor will initialize default values.
	 *  Parameters: collectible - Instance for Collectible of this organization
	 */
	public UserFileTypeContentHandler( Collectible collectible )
	{
		m_Collectible = collectible;
		m_DbHandler = UserFileTypeDatabaseHandler.getInstance();
		m_RemoteOrLocalDeviceId=m_Collectible.getDeviceId();
	}
	
	
	/*
	 * 	Method Name: startDocument
	 *  Description: Called when parsing of the document begins.
	 *  Parameters: None 
	 */
	public void startDocument() throws SAXException
	{
		try
		{
			m_ShareUsage=null;
			m_ShareUsage=new ShareUsage();
			m_OsName = m_Collectible.getOsType();
			m_Accumulator = new StringBuffer();
			m_UnassignedGroupId = m_DbHandler.getUnassignedGroupId();
			m_UngroupedFTDetailsFlag = Integer.parseInt(m_DbHandler.getSSPValue("ungroupedFTDetails") );
			m_FileTypeToGroupId = FileTypeGroupInfo.getInstance().getFileTypeToGroupId();
		}
		catch( Exception e )
		{
			throw new SAXException( e );
		}
	}

	
	/*
	 * 	Method Name: startElement
	 *  Description: Called for the opening tag of each element.
	 *  Parameters: Namespace URI
	 *              Name w/o namespace
	 *              Qualified name
	 *              Collection of attributes for the element
	 */
	public void startElement( String namespaceURI, String localName, 
			String qName, Attributes attributes ) throws SAXException
	{
		String path=null;
		String name=null;
		try
		{
			// Clear the accumulator for each element
			m_Accumulator.setLength( 0 );
						
			if( qName.equalsIgnoreCase( "user_file_type" ) )
			{
				m_ParentTag="user_file_type";
				m_RemoteDeviceFound = false;
				m_Time = Long.parseLong( attributes.getValue( "time" ) );
				m_CurrentFS = DataManager.getInstance().normalizeSQLString( attributes.getValue( "root_dir_name" ) );
				
				// *************************************************************
				// An fs_type attribute marks data coming from a module
				// collection; such data is flagged to be added to the
				// file systems.
				// *************************************************************
				m_BaseShare = m_CurrentFS;
				String fsTypeStr = attributes.getValue( "fs_type" );
				int fsTypeInt = 0;
				if( fsTypeStr != null )
				{
					fsTypeInt = FileAnalysisUtils.getFSTypeInt( fsTypeStr );
					m_TargetType=new Integer(fsTypeInt);
					m_AddToFS = 1;
				}
				
					
				if( "share".equals( attributes.getValue("access_type")))
				{
					// *************************************************************
					// NOTE: This is a shared address space coming from a VM 
					//       instance.
				    // *************************************************************
					m_OsName = "VMware VM";
					
					String ipAddress = null;
					if ( attributes.getValue( "ip_address" ) != null )
					{
						ipAddress = attributes.getValue( "ip_address" );
					}
					if ( attributes.getValue( "remote_device_id" ) != null )
					{
						m_RemoteDeviceId = attributes.getValue( "remote_device_id" );
					}
					// Get Device object based on ip address and device id. If ip address is null, it will use device id for lookup.
					m_RemoteDevice = FADatabaseUtils.getDeviceForRemoteIP(ipAddress, m_RemoteDeviceId);
					m_Logger.info( CLASS_NAME_PREFIX + "m_RemoteDevice -> " + m_RemoteDevice );
						
					// A base share name, if given, replaces the root dir name
					// as the base share.
					if( attributes.getValue( "base_share_name" ) != null )
					{
						name = DataManager.getInstance().normalizeSQLString( attributes.getValue( "base_share_name" ) );
						m_BaseShare = name;
					}
		

					if( m_RemoteDevice != null)
					{
						m_Logger.info( CLASS_NAME_PREFIX + "remoteDeviceID -> " + m_RemoteDevice.getDeviceId() );
						if(!FADatabaseUtils.isFaDataValidForShareName(m_RemoteDevice.getDeviceId(), m_Collectible.getDeviceId(), m_BaseShare))
						{
							throw new SAXException( "Invalid Share - deviceIdPerformingFa (" + m_Collectible.getDeviceId() 
									+ ") not assigned to do fa on base share-->"+m_BaseShare);
						}
						m_RemoteDeviceFound = true;
					}
					
					m_RemoteOrLocalDeviceId=m_RemoteDeviceFound ? m_RemoteDevice.getDeviceId()
							: m_RemoteDeviceId != null ? Integer.parseInt(m_RemoteDeviceId) : m_Collectible.getDeviceId();
					m_TargetType=new Integer(1);
					m_LocalShareOrPathFound = true;
					if (attributes.getValue( "share_path" ) != null) {
						path = DataManager.getInstance().normalizeSQLString( attributes.getValue( "share_path" ) );
						if (path != null && path.startsWith("ttnull")) {
							path = "NULL";			
						}
						m_SharePath = path; 
						m_ShareUsage.setSharePath(m_SharePath);
						String fs = attributes.getValue( "root_dir_name" );
						m_ShareName = DataManager.getInstance().normalizeSQLString( fs );
					}
					if( attributes.getValue( "share_level" ) != null )
					{
						m_Level = Integer.parseInt( attributes.getValue( "share_level" ) );
					}
					m_PathInfo = new PathInfo(m_CurrentFS, path, name, m_Level);
			    }
				else
				{
					if (fsTypeInt == CONSTANTS_FA_REMOTE_SHARE_TYPE)
					{
						m_TargetType = new Integer(fsTypeInt);
						if ( attributes.getValue( "ip_address" ) != null )
						{
							m_RemoteIp = attributes.getValue( "ip_address" );
						}
						if ( attributes.getValue( "remote_device_id" ) != null )
						{
							m_RemoteDeviceId = attributes.getValue( "remote_device_id" );
						}	
						if (attributes.getValue( "share_path" ) != null) 
						{
							m_SharePath = DataManager.getInstance().normalizeSQLString(attributes.getValue("share_path"));
							if (m_SharePath != null && m_SharePath.startsWith("ttnull")) 
							{
								m_SharePath = "NULL";
							}
							m_ShareUsage.setSharePath(m_SharePath);
						}
						if(attributes.getValue( "base_share_name" ) != null)
						{
							m_BaseShare = DataManager.getInstance().normalizeSQLString( attributes.getValue( "base_share_name" ) );
						}
						if( attributes.getValue( "share_level" ) != null )
						{
							m_Level = Integer.parseInt( attributes.getValue( "share_level" ) );
						}
					}
					else if (fsTypeInt == CONSTANTS_FA_LOCAL_SHARE_TYPE || fsTypeInt == CONSTANTS_FA_LOCAL_PATH_TYPE )
					{
						m_TargetType = new Integer(fsTypeInt);
						m_LocalShareOrPathFound = true;

						if (attributes.getValue( "path" ) != null) 
						{
							path = DataManager.getInstance().normalizeSQLString( attributes.getValue( "path" ) );
							if (path != null && path.startsWith("ttnull")) 
							{
								path = "NULL";
							}
							m_SharePath = path; 
							m_ShareUsage.setSharePath(m_SharePath);
							String fs = attributes.getValue( "root_dir_name" );
							m_ShareName = DataManager.getInstance().normalizeSQLString( fs );
						}
						
						if( attributes.getValue( "name" ) != null )
						{
							name = DataManager.getInstance().normalizeSQLString( attributes.getValue( "name" ) );
						}
						
						if( attributes.getValue( "level" ) != null )
						{
							m_Level = Integer.parseInt( attributes.getValue( "level" ) );
						}
						
						m_PathInfo = new PathInfo(m_CurrentFS, path, name, m_Level); 
					}
				}
				// *************************************************************
				// Get Device object based on ip address and device id. If ip address is null, it will use device id for lookup
				// *************************************************************
				if (m_RemoteIp != null)
				{
					m_Logger.info( CLASS_NAME_PREFIX + "remoteIp -> " + m_RemoteIp  
							+ " baseShareName ->" + m_BaseShare 
							+ " currentFS -> " + m_CurrentFS );
					m_RemoteDevice = FADatabaseUtils.getDeviceForRemoteIP(m_RemoteIp, m_RemoteDeviceId);
					m_Logger.info( CLASS_NAME_PREFIX + "m_RemoteDevice -> " + m_RemoteDevice );
						
					// *************************************************************
					// Check if we found a match for the remote ip address and
					// take over its OS name if so.
					// *************************************************************
					if(m_RemoteDevice != null)
					{
						if(!FADatabaseUtils.isFaDataValidForShareName(m_RemoteDevice.getDeviceId(), m_Collectible.getDeviceId(), m_BaseShare))
						{
							throw new SAXException( "Invalid Share - deviceIdPerformingFa (" + m_Collectible.getDeviceId() 
									+ ") not assigned to do fa on base share-->"+m_BaseShare);
						}
                
						m_RemoteDeviceFound = true;
						m_OsName = m_RemoteDevice.getOs();
						m_AddToFS = 0;
					
						m_DbHandler.deleteUserFileAnalysisTables(m_OsName, m_RemoteDevice.getDeviceId(), 
								m_CurrentFS, m_Time );						
				
						// Now update the shares map of remote device			
						HashMap objectsMap = (HashMap) m_Collectible.getObject(); 
						if (objectsMap != null){
							HashMap remoteDevicesMap = (HashMap) objectsMap.get("remoteDevicesMap");
							HashMap sharesMap = (HashMap) objectsMap.get("sharesMap");			
						
							if ( remoteDevicesMap != null && sharesMap != null) {
								if (remoteDevicesMap.get(new Integer(m_RemoteDevice.getDeviceId())) == null){
									remoteDevicesMap.put(new Integer(m_RemoteDevice.getDeviceId()), m_RemoteDevice);
								}
								String fs = attributes.getValue( "root_dir_name" );
								m_ShareName = DataManager.getInstance().normalizeSQLString( fs );
								NASShare nasShareObj = new NASShare(fs,m_BaseShare, m_Level, m_OsName);
								if (m_OsName.equalsIgnoreCase("VFiler")) {
									// OSName in NASShare object is used by vfiler
									// Setting hostname of vfiler in NASShare obj
									nasShareObj.setVFilerName(m_RemoteDevice.getHostName());
								}
								nasShareObj.setTimeOfAnalysis(m_Time); 
								addToShareMap(m_RemoteDevice.getDeviceId(), fs, nasShareObj, sharesMap);	
							}
							else
							{
								m_Logger.error( CLASS_NAME_PREFIX + "Either the remoteDevicesMap or sharesMap or both were null, remoteDevicesMap -> " 
										+ remoteDevicesMap + ", sharesMap -> " + sharesMap  );	
							}
						}
						else
						{
							m_Logger.error( CLASS_NAME_PREFIX + "objectsMap was null." );
						}
					}	
				}
				else
				{
					m_DbHandler.deleteUserFileAnalysisTables( m_OsName, m_RemoteOrLocalDeviceId, 
							m_CurrentFS, m_Time );
					if (m_LocalShareOrPathFound)
					{
						m_TargetType=new Integer(1);
						m_AddToFS = 0;
						HashMap objectsMap = (HashMap) m_Collectible.getObject(); 
						if (objectsMap != null)
						{
							HashMap localSharesMap = (HashMap) objectsMap.get("localSharesMap");
							if ( localSharesMap != null)
							{
								ArrayList shares = (ArrayList)localSharesMap.get(String.valueOf(m_RemoteOrLocalDeviceId));
								if(shares == null)
								{
									shares = new ArrayList();
								}
								if(!shares.contains(path)) 
								{
									shares.add(path);
								}
								localSharesMap.put (String.valueOf(m_RemoteOrLocalDeviceId), shares);
								localSharesMap.put ("time:"+ m_RemoteOrLocalDeviceId, new Long (m_Time));
							}
							else
							{
								m_Logger.error( CLASS_NAME_PREFIX + " Local shares map is null : " + localSharesMap + 
										" and deviceid is : " + m_RemoteOrLocalDeviceId);	
							}
						}
						else
						{
							m_Logger.error( CLASS_NAME_PREFIX + "objectsMap was null." );
						}
					}
				}	
			}
			// For each user, we build initially the general    
			// owner info and file type info.
			else if( qName.equalsIgnoreCase( "owner" ) )
			{
				m_ParentTag="owner";
				
				m_DomainName = DataManager.getInstance().normalizeSQLString( attributes.getValue( "domain" ) );
				m_CommonName = DataManager.getInstance().normalizeSQLString( attributes.getValue( "name" ) );
				
				// *****************************************************************
				// Remove the Organizational unit (OU) info from the
				// common name if it exists.
				// *****************************************************************
				
				if( m_CommonName.indexOf( OU_STRING ) >= 0 )
				{
					m_CommonName = m_CommonName.substring( 0, m_CommonName.indexOf( OU_STRING ) );
				}
				m_UserFileInfo = new UserFileTypeInfo();
				m_UserFileTypes = new HashMap();
				m_NewFileTypes = new ArrayList();
			}
			// For each of the file types we find, build our FileType object
			// within the context of a given user
			else if( qName.equalsIgnoreCase( "type" ) )
			{
				String fileTypeOrig = attributes.getValue("name");
				if ( fileTypeOrig.length() > CONSTANTS_FA_FILE_TYPE_NAME_LENGTH )
					fileTypeOrig = fileTypeOrig.substring( 0, CONSTANTS_FA_FILE_TYPE_NAME_LENGTH);
				
				m_FileTypeName = DataManager.getInstance().normalizeSQLString(fileTypeOrig);
				m_FileTypeCount = Integer.parseInt( attributes.getValue( "count" ) );
				
				// Not all filetype tags will have the "bytes" attribute
				m_SizeBytes = 0;
        		if (attributes.getValue( "bytes" ) != null)
                    m_SizeBytes = Long.parseLong( attributes.getValue( "bytes" ) );  
                
        		// If non existent in the map, means we need to add a new file type
        		if ( !m_FileTypeToGroupId.containsKey(fileTypeOrig) ) 
        		{
        			m_FileTypeName = DataManager.getInstance().normalizeSQLString(fileTypeOrig.toLowerCase());
        			m_NewFileTypes.add( m_FileTypeName );
        			m_UserFileTypes.put( m_FileTypeName, new FileType(m_FileTypeName, m_FileTypeCount, m_UnassignedGroupId, m_SizeBytes) );
        		} 
        		else
        		{
        			m_UserFileTypes.put( m_FileTypeName, new FileType(m_FileTypeName, m_FileTypeCount, 
                			((Integer)m_FileTypeToGroupId.get(fileTypeOrig)).intValue(), m_SizeBytes) );
        		}
			}
		    // File system summary information

			else if( qName.equalsIgnoreCase( "summary" ) && 
				(("user_file_type".equals(m_ParentTag)) && m_LocalShareOrPathFound == true 
					|| ("user_file_type".equals(m_ParentTag)) && m_RemoteDeviceFound == true ))
			{
				
				m_FSUserCountSummary = Long.parseLong( attributes.getValue( "users" ) );
				m_FSFileTypeCountSummary = Long.parseLong( attributes.getValue( "ext" ) );
				m_FSFileCountSummary = Long.parseLong( attributes.getValue( "count" ) );
				m_FSSizeBytesSummary = Double.parseDouble( attributes.getValue( "bytes" ) );
			}
		}
		catch( Exception e )
		{			
			m_Logger.error( CLASS_NAME_PREFIX + "Unexpected exception caught: ", e );
			throw new SAXException( e );
		}
	}
	
	
	/*
	 * 	Method Name: characters
	 *  Description: Callback to handle body text within an element.
	 *  Parameters: ch - Buffer containing the characters
	 *              start - First position to utilize information in the buffer
	 *              length - Number of characters to use in the buffer
	 */
	public void characters( char[] ch, int start, int length ) throws SAXException
	{
		m_Accumulator.append( ch, start, length );
	}
		
	
	/*
	 * 	Method Name: endElement
	 *  Description: Called for each close element tag encountered in the document.
	 *  Parameters: Namespace URI
	 *              Name w/o namespace
	 *              Qualified name
	 */
	public void endElement( String namespaceURI, String localName, String qname ) throws SAXException
	{
		try
		{	
			if( qname.equalsIgnoreCase( "user_file_type" ) )
			{
				m_DbHandler.updateCollectionStatus( m_Collectible.getDeviceId(), "ent_user_file_analysis" );
				m_DbHandler.updateCollectionStatus( m_Collectible.getDeviceId(), "ent_user_file_analysis_current" );
				
				m_Logger.info( CLASS_NAME_PREFIX +" ******* total file types = " + m_FSFileTypeCountSummary );
				
				if( m_DuplicateEntries > 0 )
				{
					m_Logger.warn( CLASS_NAME_PREFIX + m_DuplicateEntries + " duplicate entries found." +
							"Records were not inserted" );
				}
			}
			else if( qname.equalsIgnoreCase( "owner" ) )
			{
				m_ParentTag = "user_file_type";
				int deviceID = m_Collectible.getDeviceId();
				
				if ( m_RemoteDeviceFound == true )
				{
					deviceID = m_RemoteDevice.getDeviceId();
				}
				m_Logger.info( CLASS_NAME_PREFIX + "deviceID -> " + deviceID );
				buildUserFileInfo( deviceID );
				m_UserFileInfo.processFileTypes( m_UnassignedGroupId, m_UngroupedFTDetailsFlag );
				
				// Now update the in-memory FileTypeGroupInfo map with any new file types seen
				FileTypeGroupInfo.getInstance().updateMap( m_NewFileTypes, m_UnassignedGroupId );
				
				// Now update the database tables
				
				m_DbHandler.insertUserFileTypeInfo( m_UserFileInfo );
				m_DbHandler.insertFileTypes( m_NewFileTypes, m_UnassignedGroupId );
				
				// If this FA is for a remote share, we need to clean up the table data if the baseShare and/or shareName
				// have changed.
				if ( m_RemoteDeviceFound == true)
				{
					cleanRemoteShareFAData(deviceID);
				}
				if ( m_LocalShareOrPathFound == true)
				{
					cleanOldLocalPathFAData(deviceID, m_PathInfo);
	    	    	m_DbHandler.insertFileSystemInfo(deviceID, m_Time, m_PathInfo);
				}
			}
			// If we are within the user_file_type tag and we are at the summary
			// tag then we can call insertShareUsage with share available details 
			else if ( "user_file_type".equals(m_ParentTag) && "summary".equalsIgnoreCase(qname)== true ) 
			{  
				if ( m_LocalShareOrPathFound == true)
				{
					m_Logger.debug(" Inserting Local share usage information for deviceid = " + m_RemoteOrLocalDeviceId);
					buildShareUsage(m_RemoteOrLocalDeviceId, m_TargetType); 
					m_DbHandler.insertShareUsage(m_ShareUsage);
				}
				
				else if ( m_RemoteDeviceFound == true)
				{
					m_Logger.debug(" Inserting share usage information for deviceid = " + m_RemoteDevice.getDeviceId());
					buildShareUsage(m_RemoteDevice.getDeviceId(), m_TargetType); 
					m_DbHandler.insertShareUsage(m_ShareUsage);
				}
			}
		}
		catch( SQLException e )
		{
			if( e.getMessage().indexOf( "Duplicate entry" ) == -1 )
			{
				throw new SAXException( e );
			}
			
			m_DuplicateEntries++;
		}
		catch( Exception e )
		{
			throw new SAXException( e );
		}		
	}
	
	/**
	 * Add the shareObj to the sharesMap for a given deviceId. If the sharesMap does not contain the deviceId, a new Hashtable is added
	 * for the deviceId in the sharesMap. Then the given shareObj is added for the given shareName in the Hashtable
	 * 
	 * @param deviceID deviceId of the device for which shareObj needs to be added under the shareName
	 * @param shareName Name of the NAS share
	 * @param shareObj Object representing this NAS share
	 * @param sharesMap sharesMap whose deviceId Hashtable should be updated with this share.
	 * 
	 */
	private void addToShareMap(int deviceID, String shareName, NASShare shareObj, Map sharesMap){		
		Map sharesMapForDevice = (Map)sharesMap.get(new Integer(deviceID));
		if(sharesMapForDevice == null){
			sharesMapForDevice = new Hashtable();
		}			
		m_Logger.info( CLASS_NAME_PREFIX + "Adding shareName -> " + shareName + ", shareObj -> " + shareObj + 
				" pair to map." );
		sharesMapForDevice.put(shareName, shareObj);	 
		//Make sure that the updated Hashtable is part of the new shares map	
		sharesMap.put(new Integer(deviceID), sharesMapForDevice);
	}
	
	
	/**
	 * Deletes the old analysis data of this remote device for shares under the current base share
	 * whose depth differs from the current share level.
	 * 
	 * @param deviceID
	 */
	private void cleanRemoteShareFAData(int deviceID )
	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sharesString;

		String select = null;
		String delete = null;
		List fsList = new ArrayList();
		String fsTemp =null;
		UserFileTypeInfoDao userFileTypeDao = new UserFileTypeInfoDaoImpl();
		
		try
		{				
			String deviceIdFilter = " AND DeviceId="+deviceID;
			// Get the share names under the base share for the device in current FA whose depth differs from the current level
			select = "SELECT DISTINCT FileSystemId FROM nas_shares_analysis_current" +
					" WHERE baseShareName ='" + m_BaseShare + "'" +
					" AND " +"shareDepth" + "<>" + m_Level + deviceIdFilter;
	
			con = dataMgr.getConnection();
			ResultSet results = con.executeQuery( select );
			int shareCount = 0;
			sharesString = new StringBuffer();
			fsList.clear();
			while( results.next() )
			{
				if( shareCount > 0 )
				{
					sharesString.append( ", " );
				}
				String tempString = results.getString( 1 );
				fsList.add(tempString);
				fsTemp = dataMgr.normalizeSQLString(tempString);
				sharesString.append( "'" + fsTemp + "'" );
				shareCount++;
			}
	
			if (shareCount > 0)
			{
				delete = "DELETE FROM nas_shares_analysis_current" +
					" where FileSystemId IN(" + sharesString.toString() + ")" + deviceIdFilter;
	    	    		  	 
				con.executeUpdate( delete );
				
				// Clean FileType related data from dependent tables(fileTypeInfo,FileTypeAnalysis, UserFileTypeAnalysis)
				if (fsList != null) {
					userFileTypeDao.deleteUserFileTypeInfoForFSList(deviceID, fsList,con);
				}
				else
				{
					m_Logger.info("FS List is empty from nas_shares_analysis_current table");
				}
				
				delete = "DELETE FROM ent_file_age_cat_current" +
					" where FileSystemId  in (" + sharesString.toString() + ")" + deviceIdFilter;
				
				con.executeUpdate( delete );

				delete = "DELETE a FROM ent_rules_files as a"
					+ " , sys_dk_values as b"
					+ " WHERE a.dkFileSystemId = b.dkId and dkValue  in (" + 
					sharesString.toString() + ")" + deviceIdFilter;
				m_Logger.debug("Query (ent_rules_files) = "+delete);
				con.executeUpdate( delete );
				 				
				delete = "DELETE a FROM ent_rules_fa_stats as a" 
					+ " , sys_dk_values as b"
					+ " WHERE a.dkFileSystemId = b.dkId and dkValue  in (" + 
					sharesString.toString() + ")" + deviceIdFilter;
				m_Logger.debug("Query (ent_rules_fa_stats) = "+delete);
				con.executeUpdate( delete );
			}
		}
		catch( SQLException se )
		{			
			m_Logger.error( CLASS_NAME_PREFIX + "Unexpected exception caught delete statment: " + delete, se );
		}
		finally
		{
			dataMgr.releaseConnection( con );
		}
	}
	
	
	/**
	 * Deletes the old analysis data of this device for local paths under the given root path
	 * whose level differs from the level of the given path.
	 * 
	 * @param deviceID
	 * @param pathInfo
	 */
	private void cleanOldLocalPathFAData(int deviceID, PathInfo pathInfo) {

		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		StringBuffer sharesString;

		String select = null;
		String delete = null;
		String fsTemp =null;
		List fsList= new ArrayList();
		UserFileTypeInfoDao userFileTypeDao = new UserFileTypeInfoDaoImpl();
		try
		{
			// Get the relative paths under the root path for the device whose level differs from the current level
			String deviceIdFilter = " AND DeviceId="+deviceID;
			select = "SELECT DISTINCT relativePath FROM ent_fa_local_paths_analysis" +
				" WHERE rootPath = '" + pathInfo.getRootPath() + "'" +
				" AND " +"level" + "<>" + pathInfo.getLevel() + deviceIdFilter;
	
			m_Logger.info("Query to get ent_fa_local_paths_analysis (relativepath)) = "+select);
			
			con = dataMgr.getConnection();
			ResultSet results = con.executeQuery( select );
			int shareCount = 0;
			sharesString = new StringBuffer();
			while( results.next() )
			{
				if( shareCount > 0 )
				{
					sharesString.append( ", " );
				}
				String tempString = results.getString( 1 );
				fsList.add(tempString);
				fsTemp = dataMgr.normalizeSQLString(tempString);
				sharesString.append( "'" + fsTemp + "'" );
				shareCount++;
			}
	
			delete = "DELETE FROM ent_fa_local_paths_analysis" +
				" WHERE rootPath = '" + pathInfo.getRootPath() + "'" +
				" AND " +"level" + "<>" + pathInfo.getLevel() + deviceIdFilter;
			
			m_Logger.info("Query to delete ent_fa_local_paths_analysis (device)) = "+delete);
			con.executeUpdate( delete );
    		
			// Clean FileType related data from dependent tables(fileTypeInfo,FileTypeAnalysis, UserFileTypeAnalysis)
			if (shareCount > 0){
				if (fsList != null) {
					userFileTypeDao.deleteUserFileTypeInfoForFSList(deviceID, fsList,con);
				}
				else
				{
					m_Logger.info("FS List is empty from ent_fa_local_paths_analysis table");
				}
				
				delete = "DELETE FROM ent_file_age_cat_current" +
					" where FileSystemId  in (" + sharesString.toString() + ")" + deviceIdFilter;
				
				m_Logger.debug("Query to delete DB_ENT_FILE_AGE_CAT_CURRENT) = "+delete);
				con.executeUpdate( delete );

				delete = "DELETE a FROM ent_rules_files as a"
				+ " , sys_dk_values as b"
				+ " WHERE a.dkFileSystemId = b.dkId and dkValue  in (" + 
				sharesString.toString() + ")" + deviceIdFilter;
				m_Logger.debug("Query (ent_rules_files) = "+delete);
				con.executeUpdate( delete );
				 				
				delete = "DELETE a FROM ent_rules_fa_stats as a" 
				+ " , sys_dk_values as b"
				+ " WHERE a.dkFileSystemId = b.dkId and dkValue  in (" + 
				sharesString.toString() + ")" + deviceIdFilter;
				m_Logger.debug("Query (ent_rules_fa_stats) = "+delete);
				con.executeUpdate( delete );
			}
		}
		catch( SQLException se )
		{			
			m_Logger.error( CLASS_NAME_PREFIX + "Unexpected exception caught delete statment: " + delete, se );
		}
		finally
		{
			dataMgr.releaseConnection( con );
		}
	}
	

	/*
	 * 	Method Name: buildShareUsage
	 *  Description: Fills the share usage object from the collected summary values
	 *  Parameters: deviceId, targetType
	 */
	
	private void buildShareUsage(int deviceID, Integer targetType){
		
		if (m_ShareUsage == null)
		{
			m_ShareUsage = new ShareUsage();
		}
	
		
		m_ShareUsage.setAddToFS(new Boolean(m_AddToFS==1));
		m_ShareUsage.setDeviceId(new Integer(deviceID));
		m_ShareUsage.setFileTypeCount(new Long(this.m_FSFileTypeCountSummary));
		m_ShareUsage.setShareName(m_ShareName);
		m_ShareUsage.setSharePath(m_SharePath);
		m_ShareUsage.setSizeBytes(new Double(m_FSSizeBytesSummary));
		m_ShareUsage.setTime(new Long(m_Time));
		m_ShareUsage.setTotalFileCount(new Long(m_FSFileCountSummary));
		m_ShareUsage.setUserCount(new Long(m_FSUserCountSummary));
		m_ShareUsage.setOs(m_OsName);
		m_ShareUsage.setFsType(targetType);
		
	}

	
	/*
	 * 	Method Name: buildUserFileInfo
	 *  Description: Used to build the user file info object for later
	 *               insertion into the database
	 *  Parameters: deviceId - Device id for the collectible resource
	 */
	private void buildUserFileInfo( int deviceID )
	{
		m_UserFileInfo.setDeviceid( deviceID );
		m_UserFileInfo.setDirName( m_DirName );
		m_UserFileInfo.setDomainName( m_DomainName );
		m_UserFileInfo.setFileSystemName( m_CurrentFS );
		m_UserFileInfo.setFileTypes( m_UserFileTypes );
		m_UserFileInfo.setTime( m_Time );
		m_UserFileInfo.setUserName( m_CommonName );
		m_UserFileInfo.setOsName( m_OsName );
		m_UserFileInfo.setSharePath(m_SharePath);
		m_UserFileInfo.setTotalSizeMB(m_FSSizeBytesSummary / 1.048576E06 );
		m_UserFileInfo.setAddToFS( m_AddToFS );
		m_UserFileInfo.setTargetType(m_TargetType);

	}

}
