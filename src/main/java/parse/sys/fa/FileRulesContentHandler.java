/*
 * Parses a file-analysis XML stream with SAX and passes what it reads to FileRulesDatabaseHandler.
 * A FileAnalysis start element sets the rule, analysis time, file system and target type for what
 * follows. It also records share and remote-device details in the maps held by the collectible,
 * then calls deleteRule for that file system, device, rule and time. Each file element gathers its
 * attributes into insertFields, and its end tag writes either a plain file row or current and
 * historical action rows. Summary values read from element text collect in statsFields and are
 * written when summary ends. The field maps and remote-device state persist across elements, so a
 * FileAnalysis start must precede its file and summary elements.
 */
package parse.sys.fa;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.fa.FaModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import parse.sys.fa.data.Device;
import parse.sys.fa.nas.NASShare;
import parse.sys.fa.utils.db.FADatabaseUtils;

/**
 * FileRulesContentHandler.java
 * 
 * This class is used to set up XML parsing to get the file rules data 
 * analysis. It has various methods for parsing each element of file 
 * analysis xml tree and populates and stores that information into the DB.
 */
public class FileRulesContentHandler extends DefaultHandler implements FaModuleConstants
{
    /**
     * Prefix put in front of every log message from this handler so its lines can be told apart.
     */
    private static final String CLASS_NAME_PREFIX = "FileRulesContentHandler: ";
    
    private Logger               m_Logger                = Logger.getLogger( FileRulesContentHandler.class.getName());
    private Map                   statsFields;                                // fields of the summary (stats) record
    /**
     * Column values for the file rows; created once and never cleared, so every insert also
     * carries RuleId, time, dkFileSystemId, addToFs and targetType set by the last FileAnalysis
     * element.
     */
    private Map                   insertFields            = null;
    /**
     * Shared handler obtained from getInstance; every lookup, delete and insert in this class goes
     * through it.
     */
    private FileRulesDatabaseHandler dbHandler               = null;
    /**
     * Device resolved for a remote or shared target; read only while m_RemoteDeviceFound is true.
     */
    private Device               m_RemoteDevice          = null;
    /**
     * Text of the current element, cleared in startElement and filled by characters, so endElement
     * sees only the text of the element just closed.
     */
    private StringBuffer          accumulator             = null;
    /**
     * Count of SQLExceptions whose message contains "Duplicate entry"; it is never reset, so it
     * grows over the whole life of this handler.
     */
    protected int                 duplicateEntries;
    /**
     * Share path from the share_path attribute, or the literal "NULL" when the value starts with
     * "ttnull"; stays "" if the attribute never appears.
     */
    protected String m_SharePath = "";

    /**
     * Parsed copies of attributes and summary values; time and actionStartTime also serve as keys
     * for the action lookups in endElement.
     */
    private long time, sizeBytes, lastAccessDate, lastModifiedDate, creationDate, startTime, 
    			endTime, filesfound, fileswritten, filestrimmed, filesfoundbytes, 
    			fileswrittenbytes, actionStartTime; 
    
    /**
     * ruleId comes from FileAnalysis; deviceId is set per file in endElement and used as the key
     * for the action-table lookups.
     */
    private int ruleId, deviceId;
    private String fileSystemId, fileName, relLink, absLink, fileIdent, owner, domain, ext;
    
    /**
     * Set from doesRuleExist; while false, file and summary elements are logged or skipped instead
     * of being written.
     */
    private boolean ruleFound = false;
    /**
     * Set from each file's action attribute; if a file has no action attribute, the value from the
     * previous file stays.
     */
    private boolean m_ActionPending;
    /**
     * Chooses whether the remote device id or the collectible's device id is written for files,
     * summaries and the collection status.
     */
    private boolean m_RemoteDeviceFound;
    
    /**
     * Taken from remote_device_id and never reset, so a later FileAnalysis without that attribute
     * reuses the earlier id.
     */
    private String m_RemoteDeviceId;
    /**
     * Set only for fs_type remote_share and never reset, so it carries over into later
     * FileAnalysis elements.
     */
    private String m_RemoteIp;
    private String m_OsName;
    private String m_BaseShare = "";
    private int m_Level;
    /**
     * Its getObject map is expected to hold the localSharesMap, remoteDevicesMap and sharesMap
     * entries updated in startElement.
     */
    private Collectible m_Collectible;
    
    /**
     * It is the constructor of FileRulesContentHandler which initializes
     * the various Hash tables and data members.
     * 
     * @param collectible - the collectible object corresponding to bft.
     */
    public FileRulesContentHandler(Collectible collectible) {
        // Both maps are created once here and reused for every element parsed by this instance.
        m_Collectible = collectible;
        dbHandler = FileRulesDatabaseHandler.getInstance();
        accumulator = new StringBuffer();
        insertFields = new HashMap();
        statsFields = new HashMap();
    }
    
    /**
     * This method reads the start elements of XML file and calls the
     * corresponding method to insert data into db after parsing it.
     * 
     * @param url - url part
     * @param localName - local name of the element
     * @param qname - name of the root element
     * @param attributes - attributes of the root element
     * @throws SAXException
     */
    @Override
    public void startElement(String url, String localName, String qname, 
    		Attributes attributes) throws SAXException
    {
        // Every exception in this block is logged and wrapped in a new SAXException. This includes
        // the SAXException thrown for an invalid share, so it reaches the caller wrapped a second
        // time.
        try 
        {
            // Clearing here means text collected before a child element starts is lost; the
            // summary values such as begin and end contain only text, so their value is intact at
            // endElement.
            accumulator.setLength(0);
            
            if (localName.equalsIgnoreCase("FileAnalysis"))
            {
              // Reset per analysis because it decides which device id the deletes, rows and stats
              // use.
              m_RemoteDeviceFound = false;
              if(attributes.getValue("rule_id") != null)
              {
                // A non-numeric rule_id throws NumberFormatException, which the catch below wraps.
                // Without rule_id, ruleFound keeps its previous value, which starts as false.
                ruleId = Integer.parseInt(attributes.getValue("rule_id"));
                insertFields.put("RuleId", new Integer(ruleId));
                statsFields.put("RuleId", new Integer(ruleId));
                ruleFound = dbHandler.doesRuleExist(ruleId);
              }
              
              // generate the time of analysis
              if(attributes.getValue("time") != null)
              {
                time = Long.parseLong(attributes.getValue("time"));
                // Action rows use this copy as their start time, and endElement uses it as the key
                // for the historical action table.
                actionStartTime = time; //temp action start time
                insertFields.put("time", new Long(time));
                statsFields.put("time", new Long(time));
              }
              
              // get the Level of the share
              if (attributes.getValue("share_level") != null)
              {
            	  // Passed into each NASShare built for a remote device below.
            	  m_Level = Integer.parseInt(attributes.getValue("share_level"));
              }
              
              // root directory of the analysed file system
              if (attributes.getValue("root_dir_name") != null)
              {
                // Normalized value used as the file system key for deleteRule and stored with
                // every file and stats row.
                fileSystemId = DataManager.getInstance().normalizeSQLString(attributes.getValue("root_dir_name"));
                insertFields.put("dkFileSystemId",fileSystemId);
                statsFields.put("dkFileSystemId",fileSystemId);
                
              }

              // file analysis rule is saving the share path
              // So let's grab it here. It will be valid only if file was associated with a share
              if (attributes.getValue("share_path") != null)
              {
                  // Any value starting with "ttnull" becomes the literal "NULL"; for example
                  // "ttnull\x" is stored as "NULL".
                  m_SharePath = DataManager.getInstance().normalizeSQLString(attributes.getValue("share_path"));
                  if (m_SharePath != null && m_SharePath.startsWith("ttnull")) {
                      m_SharePath = "NULL";
                  }
              }

              if (attributes.getValue("base_share_name") != null)
              {
                  m_BaseShare = DataManager.getInstance().normalizeSQLString(attributes.getValue("base_share_name"));
                  if (m_BaseShare != null && m_BaseShare.startsWith("ttnull")) {
                      m_BaseShare = "NULL";
                  }
              }                
              // file belongs to shared folder on this machine
              if("share".equals(attributes.getValue("access_type")))
              {
                insertFields.put("addToFs", new Integer(0));
                statsFields.put("addToFs", new Integer(0));
                insertFields.put("targetType", new Integer(1));
                statsFields.put("targetType", new Integer(1));
                
                if (attributes.getValue("remote_device_id")!= null)
                {
                  m_RemoteDeviceId = attributes.getValue("remote_device_id");
                }
                
                m_RemoteDevice = FADatabaseUtils.getDeviceForRemoteIP(m_RemoteIp, m_RemoteDeviceId);
                if( m_RemoteDevice != null)
                {
                  m_Logger.info(CLASS_NAME_PREFIX + "remoteDeviceID -> " + m_RemoteDevice.getDeviceId());
                  m_RemoteDeviceFound = true;
                  
                  // When the device is found but this collectible's device is not allowed to
                  // analyse m_BaseShare, parsing stops with a SAXException.
                  if (!FADatabaseUtils.isFaDataValidForShareName(m_RemoteDevice.getDeviceId(), m_Collectible.getDeviceId(), m_BaseShare))
                  {
                    throw new SAXException("Invalid Share - deviceIdPerformingFa (" + m_Collectible.getDeviceId() +
                        ") not assigned to do fa on base share-->" + m_BaseShare);
                  }
                }

                String path = null;
                // path of the share this rule is for
                if(attributes.getValue("path") != null)
                {
                  path = DataManager.getInstance().normalizeSQLString(attributes.getValue("path"));
                }
                
                // record the share path for the remote device
                HashMap objectsMap = (HashMap) m_Collectible.getObject();
                // localSharesMap maps a remote device id to its list of share paths and maps
                // "time:" plus that id to the analysis time; for remote_device_id 42 the keys are
                // "42" and "time:42".
                if (objectsMap != null) {
                  HashMap localSharesMap = (HashMap) objectsMap.get("localSharesMap");
                  if (localSharesMap != null)
                  {
                    ArrayList shares = (ArrayList) localSharesMap.get(m_RemoteDeviceId);
                    if (shares == null)
                      shares = new ArrayList();
                    
                    // The contains check keeps each share path in the list only once.
                    if(!shares.contains(m_SharePath))
                      shares.add(m_SharePath);
                    localSharesMap.put("time:"+m_RemoteDeviceId, new Long(time));
                    localSharesMap.put(m_RemoteDeviceId,shares);
                    m_Logger.info("localShare map is : "+localSharesMap);
                  }
                  else
                  {
                    m_Logger.error(CLASS_NAME_PREFIX + " Local shares map is null : " + localSharesMap + " and deviceid is : " + m_Collectible.getDeviceId());
                  }
                }
                else{
                  m_Logger.error(CLASS_NAME_PREFIX + "objectsMap was null.");
                }
              }
              else if(attributes.getValue("ip_address")!= null)
              {
                // Only fs_type remote_share records the IP and remote id; other targets with an
                // ip_address still get addToFs 0 and targetType 3 but leave m_RemoteIp as before.
                if("remote_share".equals(attributes.getValue("fs_type")))
                {
                  m_RemoteIp = attributes.getValue("ip_address");
                  if (attributes.getValue("remote_device_id")!= null)
                  {
                    m_RemoteDeviceId = attributes.getValue("remote_device_id");
                  }
                }
                insertFields.put("addToFs", new Integer(0));
                statsFields.put("addToFs", new Integer(0));
                insertFields.put("targetType", new Integer(3));
                statsFields.put("targetType", new Integer(3));
              } else if (attributes.getValue("fs_type").equals("local_share")){
                  insertFields.put("addToFs", new Integer(0));
                  statsFields.put("addToFs", new Integer(0));
                  insertFields.put("targetType", new Integer(1));
                  statsFields.put("targetType", new Integer(1));
                  
                  String path = null;
                  // path of the share this rule is for
                  if(attributes.getValue("path") != null)
                  {
                    path = DataManager.getInstance().normalizeSQLString(attributes.getValue("path"));
                  }
                  
                  // load local shares
                  HashMap objectsMap = (HashMap) m_Collectible.getObject();
                  if (objectsMap != null) {
                    HashMap localSharesMap = (HashMap) objectsMap.get("localSharesMap");
                    if (localSharesMap != null)
                    {
                      // Here the list is keyed by the collectible's own device id as a string. If
                      // the path attribute is missing, a null entry is added once.
                      ArrayList shares = (ArrayList) localSharesMap.get(String.valueOf(m_Collectible.getDeviceId()));
                      if (shares == null)
                        shares = new ArrayList();
                      
                      if(!shares.contains(path))
                        shares.add(path);
                      
                      // prefixed with time to avoid conflict with deviceid
                      localSharesMap.put(String.valueOf(m_Collectible.getDeviceId()), shares);
                      localSharesMap.put("time:"+m_Collectible.getDeviceId(), new Long(time));
                    }
                    else
                    {
                      m_Logger.error(CLASS_NAME_PREFIX + " Local shares map is null : " + localSharesMap + " and deviceid is : " + m_Collectible.getDeviceId());
                    }
                  }
                  else{
                    m_Logger.error(CLASS_NAME_PREFIX + "objectsMap was null.");
                  }
              }
              else
              {
                // Every other target gets addToFs 1 and targetType 0.
                insertFields.put("addToFs", new Integer(1));
                statsFields.put("addToFs", new Integer(1));
                insertFields.put("targetType", new Integer(0));
                statsFields.put("targetType", new Integer(0));
              }
              // Before any file row is written, deleteRule is called for one device. That is the
              // remote device found via m_RemoteIp, or else the one found in the share branch, or
              // else the collectible's device. If m_RemoteIp is set but no device matches it, no
              // delete is made.
              if(m_RemoteIp != null)
              {
                m_Logger.info(CLASS_NAME_PREFIX + "remoteIp -> " + m_RemoteIp + " baseShareName ->" + m_BaseShare + " currentFS -> " + fileSystemId);
                m_RemoteDevice = FADatabaseUtils.getDeviceForRemoteIP(m_RemoteIp, m_RemoteDeviceId);

                if(m_RemoteDevice != null)
                {
                  m_Logger.info(CLASS_NAME_PREFIX + "remoteDeviceID -> " + m_RemoteDevice.getDeviceId());
                  m_RemoteDeviceFound = true;
                  m_OsName = m_RemoteDevice.getOs();

                  // put this device and its share into the maps of the collectible
                  HashMap objectsMap = (HashMap) m_Collectible.getObject();
                  if (objectsMap != null) {
                    HashMap remoteDevicesMap = (HashMap) objectsMap.get("remoteDevicesMap");
                    HashMap sharesMap = (HashMap) objectsMap.get("sharesMap");
                    if (remoteDevicesMap != null && sharesMap != null)
                    {

                      // The first Device stored for an id is kept; later lookups for the same id
                      // do not replace it.
                      if (remoteDevicesMap.get(new Integer(m_RemoteDevice.getDeviceId())) == null)
                      {
                        remoteDevicesMap.put(new Integer(m_RemoteDevice.getDeviceId()), m_RemoteDevice);
                      }

                      // The raw root_dir_name, not the normalized fileSystemId, is used as the
                      // share key; if it is absent, the Hashtable in addToShareMap throws
                      // NullPointerException on the null key.
                      String fs = attributes.getValue("root_dir_name");
                      NASShare nasShare = new NASShare(fs, m_BaseShare, m_Level, m_OsName);
                      // m_OsName comes from the remote device; for a VFiler the share also records
                      // the device's host name.
                      if(m_OsName.equalsIgnoreCase("VFiler")){
                        nasShare.setVFilerName(m_RemoteDevice.getHostName());
                      }
                      nasShare.setTimeOfAnalysis(time);
                      addToShareMap(m_RemoteDevice.getDeviceId(), fs, nasShare, sharesMap);                      
                    }
                    else{
                      m_Logger.error(CLASS_NAME_PREFIX + "Either the remoteDevicesMap or sharesMap or both were null, remoteDevicesMap -> " + remoteDevicesMap + 
                          ", sharesMap -> " + sharesMap);
                    }
                  }
                  else{
                    m_Logger.error(CLASS_NAME_PREFIX +  "objectsMap was null.");
                  }

                  // The check runs after the collectible's maps were updated, so a rejected share
                  // still leaves its device and NASShare entries in those maps.
                  if (!FADatabaseUtils.isFaDataValidForShareName(m_RemoteDevice.getDeviceId(), m_Collectible.getDeviceId(), m_BaseShare))
                  {
                    throw new SAXException("Invalid Share - deviceIdPerformingFa (" + m_Collectible.getDeviceId() +
                        ") not assigned to do fa on base share-->" + m_BaseShare);
                  }                  
                  
                  // first delete whatever is present for the remote store
                  dbHandler.deleteRule(fileSystemId, m_RemoteDevice.getDeviceId(), ruleId, time);
                }
              }
              else if (m_RemoteDeviceFound){
                // first delete whatever is present for the remote store
                dbHandler.deleteRule(fileSystemId, m_RemoteDevice.getDeviceId(), ruleId, time);
              }
              else{
                // first delete whatever is present for this device
                dbHandler.deleteRule(fileSystemId, m_Collectible.getDeviceId(), ruleId, time);
              }

              return;
            }
            else if (localName.equalsIgnoreCase("file"))
            {
              // A file element only adds or replaces keys in insertFields, so an attribute missing
              // on this file keeps the value from the previous file.
              if(attributes.getValue("name") != null)
              {
                fileName = DataManager.getInstance().normalizeSQLString(attributes.getValue("name"));
                insertFields.put("fileName", fileName);
              }
              
              if(attributes.getValue("size") != null)
              {
                sizeBytes = Long.parseLong(attributes.getValue("size"));
                insertFields.put("sizeBytes", new Long(sizeBytes));
              }
  
              if(attributes.getValue("rellink") != null)
              {
                relLink = DataManager.getInstance().normalizeSQLString(attributes.getValue("rellink"));
                if (relLink != null && relLink.startsWith("ttnull")) {
                    relLink = "NULL";
                }
                insertFields.put("relLink", relLink);
              }
              
              if(attributes.getValue("accessed") != null)
              {
                // Values of zero or below are stored as 0; for example accessed="-5" gives 0 and
                // accessed="1200" gives 1200. Non-numeric text throws and is wrapped.
                if (Long.parseLong(attributes.getValue("accessed"))>0){
                  lastAccessDate = Long.parseLong(attributes.getValue("accessed"));
                }else{
                  lastAccessDate = 0l;
                }
              insertFields.put("lastAccessDate", new Long(lastAccessDate));
              }
              
              if(attributes.getValue("modified") != null)
              {
                if (Long.parseLong(attributes.getValue("modified"))>0){
                  lastModifiedDate = Long.parseLong(attributes.getValue("modified"));
                } else{
                  lastModifiedDate = 0l;
                }
                insertFields.put("lastModifiedDate", new Long(lastModifiedDate));
              }
              
              if(attributes.getValue("created") != null)
              {
                if (Long.parseLong(attributes.getValue("created"))>0){
                  creationDate = Long.parseLong(attributes.getValue("created"));
                } else{
                  creationDate = 0l;
                }
                insertFields.put("creationDate", new Long(creationDate));
              }

              if(attributes.getValue("owner") != null)
              {
                owner = DataManager.getInstance().normalizeSQLString(attributes.getValue("owner"));
                // Owner and domain are stored under the dkCommonName and dkDomain keys.
                insertFields.put("dkCommonName", owner);
              }

              if(attributes.getValue("domain") != null)
              {
                domain = DataManager.getInstance().normalizeSQLString(attributes.getValue("domain"));
                insertFields.put("dkDomain", domain);
              }

              if(attributes.getValue("abslink") != null)
              {
                absLink = DataManager.getInstance().normalizeSQLString(attributes.getValue("abslink"));
                if (absLink != null && absLink.startsWith("ttnull")) {
                    absLink = "NULL";
                }
                insertFields.put("absLink", absLink);
              }
              
              if(attributes.getValue("fileIdent") != null)
              {
                fileIdent = DataManager.getInstance().normalizeSQLString(attributes.getValue("fileIdent"));
                insertFields.put("fileIdent", fileIdent);
              }

              if(attributes.getValue("ext") != null)
              {
                ext = DataManager.getInstance().normalizeSQLString(attributes.getValue("ext"));
                insertFields.put("dkFileTypeName", ext);
              }

              // Action "1" marks the file as pending with showCheckBox 0 and the analysis time as
              // action start; any other value clears the pending flag and sets showCheckBox 1.
              if(attributes.getValue("action") != null)
              {
                String action = attributes.getValue("action");
                if (action.equals("1"))
                {
                  insertFields.put("actionStartTime", new Long(actionStartTime));
                  insertFields.put("showCheckBox", new Integer(0)); // Action is still going on..When action completes this is set to 1
                  m_ActionPending = true;
                } else {
                  m_ActionPending = false;
                  insertFields.put("showCheckBox", new Integer(1));
                }
              }
              
            }
        } // try
        catch (Exception e)
        {
          // Logged here because the wrapped SAXException may end the parse before the caller logs
          // anything.
          m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught: ", e);
          throw new SAXException(e);
        }
    }

    /**
     * Add the share object to the shares map of the given device
     * @param deviceID
     * @param shareName
     * @param shareObj
     * @param sharesMap
     */
    private void addToShareMap(int deviceID, String shareName, NASShare shareObj, Map sharesMap){
      // sharesMap maps a device id to a Hashtable from share name to NASShare.
      Map sharesMapForDevice = (Map) sharesMap.get(new Integer(deviceID));
      if(sharesMapForDevice == null){
        // A new per-device table is created when none exists; the put below stores it, and the put
        // is harmless when the table was already there.
        sharesMapForDevice = new Hashtable();
      }
      m_Logger.info(CLASS_NAME_PREFIX + "Adding shareName -> " + shareName + ", shareObj -> " + shareObj + " pair to map.");
      // A share name seen again for the same device replaces the earlier NASShare.
      sharesMapForDevice.put(shareName, shareObj);
      sharesMap.put(new Integer(deviceID), sharesMapForDevice);
    }

    /**
     * This method reads the end elements of XML file and calls the
     * corresponding method to insert data into db after parsing it.
     * 
     * @param url - url part
     * @param localName - local name of the element
     * @param qname - name of the root element
     * @throws SAXException
     */
    @Override
    public void endElement(String url, String localName, String qname) throws SAXException
    {
        // SQLExceptions are handled apart from other exceptions so that duplicate rows can be
        // counted without stopping the parse.
        try 
        {
          // first handle the summary value elements
          if(localName.equalsIgnoreCase("begin"))
          {
            // The element text is trimmed and parsed as a long; empty or non-numeric text throws
            // NumberFormatException, which is wrapped below.
            startTime = Long.parseLong(accumulator.toString().trim());
            statsFields.put("startTime", new Long(startTime));
          }
          else if(localName.equalsIgnoreCase("end"))
          {
            endTime = Long.parseLong(accumulator.toString().trim());
            statsFields.put("endTime", new Long(endTime));
          }
          else if(localName.equalsIgnoreCase("filesfound"))
          {
            filesfound = Long.parseLong(accumulator.toString().trim());
            statsFields.put("filesfound", new Long(filesfound));
          }
          else if(localName.equalsIgnoreCase("fileswritten"))
          {
            fileswritten = Long.parseLong(accumulator.toString().trim());
            statsFields.put("fileswritten", new Long(fileswritten));
          }
          else if(localName.equalsIgnoreCase("filestrimmed"))
          {
            filestrimmed = Long.parseLong(accumulator.toString().trim());
            statsFields.put("filestrimmed", new Long(filestrimmed));
          }
          else if(localName.equalsIgnoreCase("filesfoundbytes"))
          {
            filesfoundbytes = Long.parseLong(accumulator.toString().trim());
            statsFields.put("filesfoundbytes", new Long(filesfoundbytes));
          }
          else if(localName.equalsIgnoreCase("fileswrittenbytes"))
          {
            fileswrittenbytes = Long.parseLong(accumulator.toString().trim());
            statsFields.put("fileswrittenbytes", new Long(fileswrittenbytes));
          }
   
          // A separate chain from the summary values above; it handles the container elements
          // whose text is not used.
          if(localName.equalsIgnoreCase("FileAnalysis"))
          {
            // have reached the end of the file (group) analysis, update the collection status table
            if(m_RemoteDeviceFound)
            {
              // The collection status is recorded against the same device the rows were written
              // for.
              dbHandler.updateCollectionStatus(m_RemoteDevice.getDeviceId(), "ent_rules_files");
            }
            else
            {
              dbHandler.updateCollectionStatus(m_Collectible.getDeviceId(), "ent_rules_files");
            }
            
            // Because duplicateEntries is never reset, the warning for a later analysis also
            // counts duplicates from earlier ones.
            if (duplicateEntries > 0)
            {
              m_Logger.warn(CLASS_NAME_PREFIX + duplicateEntries + " duplicate entries found.Records were not inserted");
            }
          }
          else if(localName.equalsIgnoreCase("file"))
          {
            // Rows are written only when the rule exists; otherwise the file is just logged.
            if(ruleFound)
            {
              if(m_RemoteDeviceFound)
              {
                // deviceId is set here so the action lookups below use the device written into the
                // row.
                deviceId = m_RemoteDevice.getDeviceId();
                insertFields.put("deviceId", new Integer(m_RemoteDevice.getDeviceId()));
                // For remote targets the row also keeps the collectible's device under
                // ProxyDeviceId.
                insertFields.put("ProxyDeviceId", new Integer(m_Collectible.getDeviceId()));
              }
              else
              {
                deviceId = m_Collectible.getDeviceId();
                insertFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
              }              

              // time to insert actions for file and insert information
              if (m_ActionPending)
              {
                m_Logger.info(CLASS_NAME_PREFIX + "Action pending for file");

                // insert into current action table
                m_Logger.info(CLASS_NAME_PREFIX + "Checking action in current table");
                // The current action table is checked by file identity, device, rule and analysis
                // time; if a row exists it is updated, otherwise a new row is inserted.
                if (dbHandler.haveActionInformationCurrent(fileIdent, deviceId, ruleId, time))
                {
                  // These keys are removed so the update leaves the stored showCheckBox and action
                  // result as they are.
                  insertFields.remove("showCheckBox");
                  insertFields.remove("actionResult");
                  dbHandler.updateFileActionInfoCurrent(insertFields, fileIdent, deviceId, ruleId, time);                  
                }
                else
                {
                  // A new current row starts with action result 1.
                  insertFields.put("actionResult", new Integer(1)); // default action result
                  dbHandler.insertRulesFileActionDataCurrent(insertFields);
                }

                // insert into historical table
                m_Logger.info(CLASS_NAME_PREFIX + "Checking action in historical table");
                // showCheckBox is never passed to the historical table. An actionResult of 1 put
                // above stays in the map for the historical update or insert.
                insertFields.remove("showCheckBox");
                // The historical lookup uses actionStartTime, which startElement set equal to the
                // FileAnalysis time.
                if (dbHandler.haveActionInformationHistorical(fileIdent, deviceId, ruleId, actionStartTime))
                {
                  dbHandler.updateFileActionInfoHistorical(insertFields, fileIdent, deviceId, ruleId, actionStartTime);
                }
                else
                {
                  insertFields.put("actionResult", new Integer(1)); // default action result
                  dbHandler.insertRulesFileActionDataHistorical(insertFields);
                }
              }
              else
              {
                // actionResult can remain from an earlier pending file, so it is removed before a
                // plain file row is inserted.
                insertFields.remove("actionResult");
                // insert file information
                dbHandler.insertRulesFileData(insertFields);
              }
            }
            else
            {
              m_Logger.info(CLASS_NAME_PREFIX + "Unable to find rule of id = " + ruleId);
            }
          }
          else if(localName.equalsIgnoreCase("summary"))
          {
            // Stats are written only for an existing rule, with the device id and OS of the remote
            // device when one was found, otherwise those of the collectible.
            if(ruleFound)
            {
              if (m_RemoteDeviceFound)
              {
                statsFields.put("deviceId", new Integer(m_RemoteDevice.getDeviceId()));
                statsFields.put("os", m_RemoteDevice.getOs());
              }
              else{
                statsFields.put("deviceId", new Integer(m_Collectible.getDeviceId()));
                statsFields.put("os", m_Collectible.getOsType());
              }

              // insert into fa stats
              dbHandler.insertRulesStatsData(statsFields);
            }
          }
        } // try
        catch (SQLException e)
        {
            // A duplicate row is counted and parsing continues; any other database error is
            // wrapped and ends the parse.
            if (e.getMessage().indexOf("Duplicate entry") != -1)
              duplicateEntries++;
            else
              throw new SAXException(e);
        }
        catch (Exception e)
        {
            // Parsing errors such as NumberFormatException are wrapped without being logged,
            // unlike in startElement.
            throw new SAXException(e);
        }
    }

    /**
     * This method is used to append the strings if it spans
     * over more than one lines in the input XML file
     * 
     * @param buffer -  buffer containing the characters
     * @param start -  start index
     * @param length -  length of string
     */
    @Override
    public void characters(char[] buffer, int start, int length)
    {
        // The parser may deliver one text node in several calls, so each chunk is appended until
        // endElement reads the whole value.
        accumulator.append(buffer, start, length);
    }
    
    /**
     * This method returns the value of do rollup.
     * 
     * @return boolean - false
     */
    protected boolean doRollup()
    {
        // Always answers false, so a caller that checks this method gets no rollup from this
        // handler.
        return false;
    }
}
