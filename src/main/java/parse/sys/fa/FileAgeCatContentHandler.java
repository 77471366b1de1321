/*
 * Parses a file age category collection as SAX events and writes its counts to the database
 * through FileAgeCatDatabaseHandler. On each file_age_cat start it reads the collect time and file
 * system and works out targetType and addToFS. When the data came from a share, it resolves the
 * remote device and checks that this collecting device is assigned to it, then deletes earlier
 * rows for that file system and time. Child elements fill totals and times into fields, and the
 * closing file_age_cat writes them under the remote device or the collecting device and records
 * collection status. All state passes between the callbacks through instance fields, so events
 * must arrive in document order.
 */
package parse.sys.fa;

import com.tektools.constants.strg.StrgConstants;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.fa.FADatabaseConstants;
import data.sys.fa.FaModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import mod.sys.fa.utils.FileAnalysisUtils;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import parse.sys.fa.data.Device;
import parse.sys.fa.utils.db.FADatabaseUtils;

public class FileAgeCatContentHandler extends DefaultHandler 
    implements FADatabaseConstants,FaModuleConstants, StrgConstants
{
    private static final String CLASS_NAME_PREFIX = "FileAgeCatContentHandler: ";
    
    private Logger m_Logger = Logger.getLogger(FileAgeCatContentHandler.class.getName());
    private Collectible m_Collectible;
    private FileAgeCatDatabaseHandler m_DbHandler;

	/**
	 * Cleared at each element start and filled by characters, so it holds only the text received
	 * since the most recent element start.
	 */
	protected StringBuffer accumulator;
    /**
     * Counts file_age_cat closings whose write failed with a duplicate-entry SQLException.
     */
    protected int duplicateEntries;
    private long time;
    private Long recentAccessTime;
    private Long recentModTime;
    private int dirCount;
    /**
     * addToFS and targetType are chosen in startElement and passed unchanged to
     * writeFileAgeCategory.
     */
    private int addToFS = 0;
    private int targetType = 0;
	private Device m_RemoteDevice;// device owning a remote share
    private boolean remoteDeviceFound;
    private String osName;

	private String remoteIp;
	private String m_RemoteDeviceId;// remote device id
	private String baseShare = "";

	private String acCats;
	private String accessCounts;
	private String accessBytes;
	private String modCounts;
	private String modBytes;
	private String currentFS;
	private String dirName = "";
	private String path;	

    public FileAgeCatContentHandler(Collectible collectible)
    {
        m_Collectible = collectible;
        m_DbHandler = FileAgeCatDatabaseHandler.getInstance();
    }
    
    public void startDocument() throws SAXException
    {
        // Starts from the collecting device's OS; startElement swaps in the remote device's OS
        // when one is found.
        osName = m_Collectible.getOsType();
		accumulator = new StringBuffer();

    }
    
	public void startElement
        (
            String namespaceURI, 
            String localName, 
            String qName, 
            Attributes attributes
        )                                        
        throws SAXException
    {
		 			try 
					 {
						 	accumulator.setLength(0);
						 	if(qName.equalsIgnoreCase("file_age_cat"))
						 	{
								// The time attribute must parse as a long; it keys both the delete
								// below and the later write.
								time = Long.parseLong(attributes.getValue("time"));
								currentFS = DataManager.getInstance().normalizeSQLString(attributes.getValue("root_dir_name"));
								acCats = DataManager.getInstance().normalizeSQLString(attributes.getValue("cats"));
								
								// set targetType
								int fsTypeInt = 0;
						   		// fsTypeInt stays 0 when fs_type is absent, which leaves
						   		// targetType and addToFS at their earlier values unless the checks
						   		// below set them.
						   		String fsTypeStr = attributes.getValue("fs_type");
						   		if(fsTypeStr != null)
								{
						   			fsTypeInt = FileAnalysisUtils.getFSTypeInt(fsTypeStr);
						   			targetType = fsTypeInt;
						   			addToFS = 1;
								}
						   		
								// setting targetType for local filesystem
						   		if(fsTypeInt == CONSTANTS_FA_LOCAL_SHARE_TYPE)
								{
						   			// A local share type overrides the value from fs_type, so
						   			// targetType becomes 1 and addToFS 0.
						   			targetType = 1;
						   			addToFS = 0;
								}
						   		
						   		//setting targetType for remote shares
						   		if("share".equals(attributes.getValue("access_type")))
								{
						   			// For share access, the remote device is looked up from the IP
						   			// and the optional remote id. A device that is not assigned to
						   			// this collecting device for the base share stops parsing with
						   			// a SAXException.
						   			remoteIp = attributes.getValue("ip_address");	
						   			
						   			if(attributes.getValue("remote_device_id") != null){
										m_RemoteDeviceId = attributes.getValue("remote_device_id");
									}	

						   			if(attributes.getValue("base_share_name") != null)
						   				baseShare = DataManager.getInstance().normalizeSQLString(attributes.getValue("base_share_name"));
						   			
						   			//device belonging to the IP	
									m_RemoteDevice = FADatabaseUtils.getDeviceForRemoteIP(remoteIp, m_RemoteDeviceId);
									
									m_Logger.info(CLASS_NAME_PREFIX + " m_RemoteDevice -> " + m_RemoteDevice);
									
									if(m_RemoteDevice != null)
									{
										m_Logger.info(CLASS_NAME_PREFIX + " remoteDeviceID -> " + m_RemoteDevice.getDeviceId());
										if(!FADatabaseUtils.isFaDataValidForShareName(m_RemoteDevice.getDeviceId(), m_Collectible.getDeviceId(), baseShare))
											throw new SAXException("Invalid Share - deviceIdPerformingFa (" + m_Collectible.getDeviceId() + ")" + 
													" not assigned to do fa on base share-->" + baseShare);
									}
									targetType = 1;
						   		}//if remote share
						   		else if(attributes.getValue("ip_address") != null)
								{
						   			// Data with an IP that is not share access gets targetType 3.
						   			// remoteIp is taken only when fs_type is remote_share, so
						   			// without it the remote branch below runs only if remoteIp
						   			// already holds a value.
						   			if("remote_share".equals(attributes.getValue("fs_type"))){
										remoteIp = attributes.getValue("ip_address");
										if(attributes.getValue("remote_device_id") != null){
											m_RemoteDeviceId = attributes.getValue("remote_device_id");
										}
									}
									targetType = 3;	
								}
						   		if(attributes.getValue("base_share_name") != null)
						   			baseShare = DataManager.getInstance().normalizeSQLString(attributes.getValue("base_share_name"));
						   		
								// With an IP, the same lookup and check run again. A found device
								// sets remoteDeviceFound, supplies its OS, has its existing rows
								// for this file system and time cleared, and forces addToFS to 0.
								// With an IP but no device, nothing is deleted; without an IP, the
								// collecting device's rows are deleted instead.
								if (remoteIp != null) 
								{	
									m_Logger.info(CLASS_NAME_PREFIX + "remoteIp -> "
											+ remoteIp + " currentFS -> "
											+ currentFS);
									//device belonging to the IP	
									m_RemoteDevice = FADatabaseUtils.getDeviceForRemoteIP(remoteIp, m_RemoteDeviceId);
									m_Logger.info(CLASS_NAME_PREFIX + "m_RemoteDevice -> " + m_RemoteDevice);
									if (m_RemoteDevice != null)
									{
										m_Logger.info(CLASS_NAME_PREFIX + "Remote device ID -> " + m_RemoteDevice.getDeviceId());
										if(!FADatabaseUtils.isFaDataValidForShareName(m_RemoteDevice.getDeviceId(), m_Collectible.getDeviceId(), baseShare))
											throw new SAXException("Invalid Share - deviceIdPerformingFa (" + m_Collectible.getDeviceId() + ")" + 
													" not assigned to do fa on base share-->" + baseShare);
										remoteDeviceFound = true;
										osName = m_RemoteDevice.getOs();
										m_DbHandler.deleteFileAgeCatForFS(m_RemoteDevice.getDeviceId(),currentFS,time);
										addToFS = 0;
									}
								}	
								else 
								{
									m_DbHandler.deleteFileAgeCatForFS(m_Collectible.getDeviceId(),currentFS,time);										
								}
						   		
						 	}
						 	else if(qName.equalsIgnoreCase("access_totals")){
						 		// Totals arrive as comma-separated strings and are split only when
						 		// the file_age_cat element closes.
						 		if(attributes.getValue("file_count_totals") != null)
						 			accessCounts = DataManager.getInstance().normalizeSQLString(attributes.getValue("file_count_totals"));
						 		if(attributes.getValue("file_byte_totals") != null)
						 			accessBytes = DataManager.getInstance().normalizeSQLString(attributes.getValue("file_byte_totals"));
						 	}
						 	else if(qName.equalsIgnoreCase("modify_totals")){
								if(attributes.getValue("file_count_totals") != null)
									modCounts = DataManager.getInstance().normalizeSQLString(attributes.getValue("file_count_totals"));
								if(attributes.getValue("file_byte_totals") != null)
									modBytes = DataManager.getInstance().normalizeSQLString(attributes.getValue("file_byte_totals"));

							}
						 	else if(qName.equalsIgnoreCase("last_access"))
						 		recentAccessTime = Long.valueOf(attributes.getValue("accessed"));
						 	else if(qName.equalsIgnoreCase("last_modify")) 
						 		recentModTime = Long.valueOf(attributes.getValue("modified"));
						 	else if(qName.equalsIgnoreCase("directory"))
						 		dirCount = Integer.parseInt(attributes.getValue("count"));
							
          		 }
     		    catch (Exception e) 
     		    {
     		    	// Any failure here, including the invalid-share SAXException thrown above,
     		    	// ends the parse wrapped in a new SAXException.
     		    	m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught: ",e);
     		    	throw new SAXException(e);
     		    }
    }

	@Override
	public void characters
    
       (
           char[] ch,
           int    start,
           int    length
       )
        throws SAXException
   {
           // Text can arrive in several chunks per element, so it is appended rather than
           // replaced.
           accumulator.append(ch, start, length);
   }
     
	@Override
	public void endElement(String url, String localName, String qname) throws SAXException
    {
           try 
           {
				if (qname.equalsIgnoreCase("file_age_cat")) 
					{
						// Rows are written only when the collected category definition equals the
						// stFileAgeCategories setting, ignoring case. Otherwise the data is
						// dropped, but collection status is still updated below.
						String ageCats = m_DbHandler.getSSPValue("stFileAgeCategories");
						if (acCats.equalsIgnoreCase(ageCats)) {
							List accessCatCounts = new ArrayList(MAX_FILE_AGE_CATEGORIES);
							List accessCatBytes = new ArrayList(MAX_FILE_AGE_CATEGORIES);
							List modCatCounts = new ArrayList(MAX_FILE_AGE_CATEGORIES);
							List modCatBytes = new ArrayList(MAX_FILE_AGE_CATEGORIES);
	
							if (accessCounts != null) {
								// StringTokenizer skips empty fields, so "10,,30" gives the two
								// tokens "10" and "30", and a null string leaves its list empty.
								StringTokenizer valStr = new StringTokenizer(accessCounts, ",");
								while (valStr.hasMoreTokens()) 
								{
									accessCatCounts.add(valStr.nextToken());
								}
							}
	
							if (accessBytes != null) {
								StringTokenizer valStr = new StringTokenizer(accessBytes, ",");
								while (valStr.hasMoreTokens()) 
								{
									accessCatBytes.add(valStr.nextToken());
								}
							}
	
							if (modCounts != null) {
								StringTokenizer valStr = new StringTokenizer(modCounts, ",");
								while (valStr.hasMoreTokens()) 
								{
									modCatCounts.add(valStr.nextToken());
								}
							}
	
							if (modBytes != null) {
								StringTokenizer valStr = new StringTokenizer(modBytes, ",");
								while (valStr.hasMoreTokens()) 
								{
									modCatBytes.add(valStr.nextToken());
								}
							}
	
							//remote shares have ip address
							if (remoteDeviceFound) 
							{
								// remoteDeviceFound decides who owns the rows: the remote device's
								// OS and id, or the collecting device's osName and id.
								if (m_RemoteDevice != null) 
									m_DbHandler.writeFileAgeCategory(m_RemoteDevice.getOs(), m_RemoteDevice.getDeviceId(), accessCatCounts,accessCatBytes, modCatCounts, modCatBytes, recentAccessTime, recentModTime, addToFS, dirCount, currentFS, dirName, time, targetType);
							} 
							else 
								m_DbHandler.writeFileAgeCategory(osName, m_Collectible.getDeviceId(),accessCatCounts, accessCatBytes, modCatCounts, modCatBytes, recentAccessTime, recentModTime, addToFS, dirCount, currentFS, dirName, time, targetType);
						}
						//update last collection for FA in table Devices
						if (remoteDeviceFound){
							// Only a found remote device gets its LastCollectTime stamped.
							// Collection status for both file age tables goes to whichever device
							// owns the data.
							if ( m_RemoteDevice != null) 
							{
								updateDevicesTable(m_RemoteDevice.getDeviceId());
								//store the collection status for the remote device
								m_DbHandler.updateCollectionStatus(m_RemoteDevice.getDeviceId(), "ent_file_age_cat");
								m_DbHandler.updateCollectionStatus(m_RemoteDevice.getDeviceId(), "ent_file_age_cat_current");
							}		
						}
						else{
								m_DbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "ent_file_age_cat");
								m_DbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "ent_file_age_cat_current");
						}	
						// This count covers only failures from earlier closings, because a
						// duplicate in this closing is counted in the catch after this line.
						if(duplicateEntries > 0) 
							m_Logger.warn(CLASS_NAME_PREFIX + duplicateEntries + " duplicate entries found.Records were not inserted");
					}
           }
           catch(SQLException e) 
           {
              // A duplicate-entry SQLException is counted and swallowed so parsing continues; any
              // other SQLException, or any other exception, stops it.
              if (e.getMessage().indexOf("Duplicate entry") == -1)
                 throw new SAXException(e);
              else 
                 duplicateEntries++;
           }
		   catch (Exception e) 
		   {
		 	 	throw new SAXException(e);
		   }
    }

    // updates the last collect time of the device in the devices table
    private void updateDevicesTable(int deviceID) throws SQLException{
        // Stamps the current time on the device row only while Retire is 0. It uses its own
        // connection, released in the finally even when the update fails.
        String updateString = "UPDATE devices" 
		+ " SET LastCollectTime = " + System.currentTimeMillis()
		+ " WHERE DeviceId = " + deviceID
		+ " AND Retire = 0";
		
		if(m_Logger.isDebugEnabled())
			m_Logger.debug(CLASS_NAME_PREFIX + "update statement -> " +updateString);
		
		DataManager dataMgr = DataManager.getInstance();
		DataConnection conn = null;
        try                                      
	{
        	conn = dataMgr.getConnection();
		conn.executeUpdate(updateString);
        }
        finally 
	{
            dataMgr.releaseConnection(conn);
        }
    }
}
