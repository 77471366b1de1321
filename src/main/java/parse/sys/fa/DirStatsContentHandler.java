/*
 * Parses a directory-statistics XML document with SAX and writes its contents through the shared
 * DirStatsDatabaseHandler. A dir_stats start tag fixes the header values (time, root directory,
 * rule id, target type, device id) in fields and deletes rows stored earlier for that root,
 * device, rule and time. Each later dir element copies those header values plus its own attributes
 * into insertFields and is written when it closes. Leaf elements such as begin and dirsfound put
 * their text into statsFields, which the summary end tag stores. Both writes happen only when the
 * rule id was found at dir_stats, so dir_stats must come before dir and summary.
 */
package parse.sys.fa;

import com.tektools.constants.fa.FaConstants;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.fa.FaModuleConstants;
import data.sys.fa.bo.DirStatsRuleInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mod.sys.fa.utils.FileAnalysisUtils;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import parse.sys.fa.data.Device;
import parse.sys.fa.utils.db.FADatabaseUtils;

public class DirStatsContentHandler extends DefaultHandler implements FaModuleConstants, FaConstants
{
    
    private final static String CLASS_NAME_PREFIX = "DirStatsContentHandler: ";

    private Logger   m_Logger;

    private Collectible m_Collectible;
    private DirStatsDatabaseHandler m_DbHandler;

    private DirStatsRuleInfo m_DirStatsRuleInfo;

    private String m_RootDirName;
    private String m_BaseShare;

    /**
     * Set only when dir_stats carries fs_type: 1 for a share, 3 for a remote share given by IP
     * address, otherwise the number FileAnalysisUtils gives for the file-system type. It stays 0
     * if fs_type never appears.
     */
    private int m_TargetType = 0;
    private long m_Time;
    private int 	   m_RuleID;
    private int      m_DeviceID;
    private String   m_RemoteIpAddress;

    /**
     * Run-level values for the summary row: header values from dir_stats plus the counters from
     * leaf elements. It is never cleared, so a value from an earlier element stays until it is
     * overwritten.
     */
    private Map statsFields;
    /**
     * Row for one directory. At each dir start every key except deviceId is dropped, so one
     * directory's optional attributes never carry over into the next.
     */
    private Map insertFields;

    /**
     * Set from doesRuleExist when dir_stats has rule_id and false otherwise; while false, no dir
     * or summary data is written.
     */
    private boolean ruleFound = false;
    /**
     * Key used to find existing action rows. It changes only when a dir carries dirNameIdentity,
     * so a dir without that attribute reuses the previous value.
     */
    private String dirNameIdentity = new String();
    private boolean m_ActionPending = false;
    private Device m_RemoteDevice = null;
    private String m_RemoteDeviceId;



    /**
     * Text of the current element. It is cleared at every start tag, so endElement sees only the
     * characters since the last start, which is the whole body of a leaf element.
     */
    protected StringBuffer accumulator;

    public DirStatsContentHandler(Collectible collectible)
    {
        m_Logger = Logger.getLogger(DirStatsContentHandler.class.getName());
        m_Collectible = collectible;
        // Every handler works through the one DirStatsDatabaseHandler instance.
        m_DbHandler = DirStatsDatabaseHandler.getInstance();
        insertFields = new HashMap();
        statsFields = new HashMap();
        accumulator = new StringBuffer();
    }

    public void startDocument()
    throws SAXException
    {
        accumulator = new StringBuffer();
    }

    public void startElement(
        String namespaceURI,
        String localName,
        String qName,
        Attributes attributes)
        throws SAXException
        {
        try {
            accumulator.setLength(0);
       
            if(qName.equalsIgnoreCase("dir_stats")) {

                DataManager dataMgr = DataManager.getInstance();
                String timeStr = attributes.getValue("time");
                if (timeStr != null) {
                    // A non-numeric time throws NumberFormatException, which the catch below logs,
                    // wraps in SAXException and so ends the parse.
                    m_Time = Long.parseLong(timeStr);
                    statsFields.put("time", new Long (m_Time));
                }
                String rootDirNameStr = attributes.getValue("root_dir_name");
                if (rootDirNameStr != null) {
                    m_RootDirName = dataMgr.normalizeSQLString(rootDirNameStr);
                    statsFields.put("rootDirName", m_RootDirName);
                }
                String ruleIDStr = attributes.getValue("rule_id");
                if (ruleIDStr != null) {
                    m_RuleID = Integer.parseInt(ruleIDStr);
                    // Stored as a Long, the same type each dir puts under RuleId in insertFields.
                    statsFields.put("RuleId", new Long (m_RuleID));
                    // Checked once per dir_stats; the result gates every later directory and
                    // summary write.
                    ruleFound = m_DbHandler.doesRuleExist(m_RuleID);
                }
                String fsTypeStr = attributes.getValue("fs_type");
                
                if (attributes.getValue("base_share_name") != null)
                    m_BaseShare = dataMgr.normalizeSQLString(attributes.getValue("base_share_name"));
               

                // Without fs_type no device id or target type is chosen and no rows are deleted.
                // Later dir rows then carry whatever deviceId an earlier dir_stats left in
                // insertFields, or none.
                if (fsTypeStr != null) {
                    
                    String type = attributes.getValue("access_type");

                    // share accessed through a remote device
                    if ("share".equals(type)) {
                        m_TargetType = 1;
                        statsFields.put("targetType", new Integer(m_TargetType));
                        insertFields.put("targetType", new Integer(m_TargetType));

                        if (attributes.getValue("remote_device_id") != null)
                            m_RemoteDeviceId = attributes.getValue("remote_device_id");

                        // The lookup uses m_RemoteIpAddress as an earlier ip_address dir_stats in
                        // this handler left it, or null if there was none, together with the
                        // remote_device_id just read.
                        m_RemoteDevice = FADatabaseUtils.getDeviceForRemoteIP(m_RemoteIpAddress, m_RemoteDeviceId);
                        // When a remote device is found, the collecting device must be assigned to
                        // that device's base share; otherwise the parse stops with SAXException
                        // before anything is deleted.
                        if (m_RemoteDevice != null)
                            if (!FADatabaseUtils.isFaDataValidForShareName(m_RemoteDevice.getDeviceId(), m_Collectible.getDeviceId(), m_BaseShare))
                            {
                                throw new SAXException("Invalid Share - deviceIdPerformingFa (" +
                                    m_Collectible.getDeviceId()  + ") not assigned to do fa on base share-->" + m_BaseShare);
                            }
                        // Falls back to the collecting device when no remote device is known.
                        m_DeviceID = m_RemoteDevice != null ? m_RemoteDevice.getDeviceId() : m_Collectible.getDeviceId();
                        insertFields.put("deviceId", new Integer(m_DeviceID));
                        statsFields.put("deviceId", new Integer(m_DeviceID));
                        // Called with the root, device, rule and time just chosen, before any dir
                        // row of this document is written.
                        m_DbHandler.deleteRule(m_RootDirName, m_DeviceID, m_RuleID, m_Time);
                    }
                    // remote share identified by its IP address
                    else if (attributes.getValue("ip_address") != null)
                    {
                        m_TargetType = 3;
                        statsFields.put("targetType", new Integer(m_TargetType));
                        insertFields.put("targetType", new Integer(m_TargetType));

                        m_RemoteIpAddress = attributes.getValue("ip_address");
                        if (attributes.getValue("remote_device_id") != null)
                            m_RemoteDeviceId = attributes.getValue("remote_device_id");

                if (m_RemoteIpAddress != null)
						{
							// Unlike the share branch, a missing device does not stop the parse:
							// the rows are stored under the collecting device instead.
							Device remoteDevice = FADatabaseUtils.getDeviceForRemoteIP(m_RemoteIpAddress, m_RemoteDeviceId);
							if (remoteDevice != null)
							{
								m_DeviceID = remoteDevice.getDeviceId();
								if (!FADatabaseUtils.isFaDataValidForShareName(m_DeviceID, m_Collectible.getDeviceId(), m_BaseShare))
								{
									throw new SAXException("Invalid FaStat - deviceIdPerformingFa (" +
											m_Collectible.getDeviceId()  + ") not assigned to do fa on base share-->" + m_BaseShare);
								}
								
								insertFields.put("deviceId", new Integer(m_DeviceID));								
								statsFields.put("deviceId", new Integer(m_DeviceID));
								m_DbHandler.deleteRule(m_RootDirName, m_DeviceID, m_RuleID, m_Time);
								m_Logger.info("Deleting the Remote Share Records");
						    }
							else
							{
								m_Logger.error(CLASS_NAME_PREFIX + "No device found for the remote share IP " + m_RemoteIpAddress + ", storing for the collecting device.");
								m_DeviceID = m_Collectible.getDeviceId();
								insertFields.put("deviceId", new Integer(m_DeviceID));
								statsFields.put("deviceId", new Integer(m_DeviceID));
								m_DbHandler.deleteRule(m_RootDirName, m_DeviceID, m_RuleID, m_Time);
							}
						}
                else
                    m_Logger.error(CLASS_NAME_PREFIX + "The IP address for this remote share was null, cannot determine the device ID of the remote share.");
                    }

                    else { // local file system
                        m_DeviceID = m_Collectible.getDeviceId();
                        insertFields.put("deviceId", new Integer(m_DeviceID));
                        statsFields.put("deviceId", new Integer(m_DeviceID));

                        // A local file system takes its target type from fs_type itself.
                        m_TargetType = FileAnalysisUtils.getFSTypeInt(fsTypeStr);
                        statsFields.put("targetType", new Integer(m_TargetType));
                        insertFields.put("targetType", new Integer(m_TargetType));
                        m_DbHandler.deleteRule(m_RootDirName, m_DeviceID, m_RuleID, m_Time);
                        m_Logger.info("Deleting the Local FS records.");
                    }//end of else
                }
            } else if(qName.equalsIgnoreCase("dir")) {
                // each dir starts from the device of dir_stats alone, and is pending only if its action says so
                insertFields.keySet().retainAll(Collections.singleton("deviceId"));
                m_ActionPending = false;
                m_DirStatsRuleInfo = new DirStatsRuleInfo();
                m_DirStatsRuleInfo.setRootDirName(m_RootDirName);
                // Header values captured at dir_stats are copied into each dir row; for example
                // time 1000 and rule 7 land in every directory's map.
                insertFields.put("rootDirName", m_RootDirName);
                m_DirStatsRuleInfo.setTime(m_Time);
                insertFields.put("time",new Long (m_Time));
                m_DirStatsRuleInfo.setRuleID(m_RuleID);
                insertFields.put("RuleId", new Long (m_RuleID));
                m_DirStatsRuleInfo.setTargetType(m_TargetType);
                insertFields.put("targetType", new Integer(m_TargetType));

                String nameStr = attributes.getValue("name");
                if (nameStr != null) {
                    DataManager dataMgr = DataManager.getInstance();
                    m_DirStatsRuleInfo.setName(dataMgr.normalizeSQLString(nameStr));
                    insertFields.put("name", dataMgr.normalizeSQLString(nameStr));
                }

                String curDirTotalFileSizeInBytesStr = attributes.getValue("curDirTotalFileSizeInBytes");
                if (curDirTotalFileSizeInBytesStr != null) {
                    // Each numeric attribute is parsed twice, once for each destination. A
                    // malformed value throws NumberFormatException, which ends the parse as a
                    // SAXException.
                    m_DirStatsRuleInfo.setCurDirTotalFileSizeInBytes(Long.parseLong(curDirTotalFileSizeInBytesStr));
                    insertFields.put("curDirTotalFileSizeInBytes", new Long (Long.parseLong(curDirTotalFileSizeInBytesStr)));
                }

                String curDirFileCountStr = attributes.getValue("curDirFileCount");
                if (curDirFileCountStr != null) {
                    m_DirStatsRuleInfo.setCurDirFileCount(Long.parseLong(curDirFileCountStr));
                    insertFields.put("curDirFileCount", new Long (Long.parseLong(curDirFileCountStr)));
                }

                String curDirFilesPercentOfParentSizeStr
                    = attributes.getValue("curDirFilesPercentOfParentSize");
                if (curDirFilesPercentOfParentSizeStr != null) {
                    m_DirStatsRuleInfo.setCurDirFilesPercentOfParentSize(Double.parseDouble(curDirFilesPercentOfParentSizeStr));
                    insertFields.put("curDirFilesPercentOfParentSize", new Double (Double.parseDouble(curDirFilesPercentOfParentSizeStr)));
                }
                String curDirMostRecentlyAccessedStr = attributes.getValue("curDirMostRecentlyAccessed");
                if (curDirMostRecentlyAccessedStr != null) {
                    m_DirStatsRuleInfo.setCurDirMostRecentlyAccessed(Long.parseLong(curDirMostRecentlyAccessedStr));
                    insertFields.put("curDirMostRecentlyAccessed", new Long (Long.parseLong(curDirMostRecentlyAccessedStr)));
                }

                String curDirMostRecentlyModifiedStr = attributes.getValue("curDirMostRecentlyModified");
                if (curDirMostRecentlyModifiedStr != null) {
                    m_DirStatsRuleInfo.setCurDirMostRecentlyModified(Long.parseLong(curDirMostRecentlyModifiedStr));
                    insertFields.put("curDirMostRecentlyModified", new Long (Long.parseLong(curDirMostRecentlyModifiedStr)));
                }

                String nestedDirCountStr = attributes.getValue("nestedDirCount");
                if (nestedDirCountStr != null) {
                    m_DirStatsRuleInfo.setNestedDirCount(Long.parseLong(nestedDirCountStr));
                    insertFields.put("nestedDirCount", new Long (Long.parseLong(nestedDirCountStr)));
                }

                String nestedFilesPercentOfParentSizeStr =
                    attributes.getValue("nestedFilesPercentOfParentSize");
                if (nestedFilesPercentOfParentSizeStr != null) {
                    m_DirStatsRuleInfo.setNestedFilesPercentOfParentSize(
                        Double.parseDouble(nestedFilesPercentOfParentSizeStr));
                    insertFields.put("nestedFilesPercentOfParentSize", new Double (Double.parseDouble(nestedFilesPercentOfParentSizeStr)));
                }

                String nestedFileCountStr = attributes.getValue("nestedFileCount");
                if (nestedFileCountStr != null) {
                    m_DirStatsRuleInfo.setNestedFileCount(Long.parseLong(nestedFileCountStr));
                    insertFields.put("nestedFileCount", new Long (Long.parseLong(nestedFileCountStr)));
                }

                String nestedTotalFileSizeInBytesStr =
                    attributes.getValue("nestedTotalFileSizeInBytes");
                if (nestedTotalFileSizeInBytesStr != null) {
                    m_DirStatsRuleInfo.setNestedTotalFileSizeInBytes(Long.parseLong(nestedTotalFileSizeInBytesStr));
                    insertFields.put("nestedTotalFileSizeInBytes", new Long (Long.parseLong(nestedTotalFileSizeInBytesStr)));
                }

                String nestedMostRecentlyAccessedStr = attributes.getValue("nestedMostRecentlyAccessed");
                if (nestedMostRecentlyAccessedStr != null) {
                    m_DirStatsRuleInfo.setNestedMostRecentlyAccessed(
                        Long.parseLong(nestedMostRecentlyAccessedStr));
                    insertFields.put("nestedMostRecentlyAccessed", new Long (Long.parseLong(nestedMostRecentlyAccessedStr)));
                }

                String nestedMostRecentlyModifiedStr = attributes.getValue("nestedMostRecentlyModified");
                if (nestedMostRecentlyModifiedStr != null) {
                    m_DirStatsRuleInfo.setNestedMostRecentlyModified(
                        Long.parseLong(nestedMostRecentlyModifiedStr));
                    insertFields.put("nestedMostRecentlyModified", new Long (Long.parseLong(nestedMostRecentlyModifiedStr)));
                }

                String dirNameIdent = attributes.getValue("dirNameIdentity");
                if (dirNameIdent != null) {
                    m_DirStatsRuleInfo.setDirNameIdentity(dirNameIdent);
                    insertFields.put("dirNameIdentity", new String (dirNameIdent));
                    dirNameIdentity = dirNameIdent;
                }

                if (attributes.getValue("action") != null)
                {

                    String action = attributes.getValue("action");

                    // Only the exact string 1 marks a pending action. For example, action="1" in a
                    // run at time 1000 stores actionStartTime 1000 and showCheckBox 0, while
                    // action="0" or any other value stores showCheckBox 1. With no action
                    // attribute, neither key is set.
                    if (action.equals("1")) // case where an action is pending
                    {
                        insertFields.put("actionStartTime", new Long(m_Time));
                        insertFields.put("showCheckBox", new Integer(0));
                        m_ActionPending = true;

                    }
                    else
                    {
                        m_ActionPending = false;
                        insertFields.put("showCheckBox", new Integer(1));
                    }

                }

            } // if (qName.equalsIgnoreCase("dir")

        } catch(Exception e) {
            // Any failure while handling a start tag, including number parsing and database
            // errors, is logged and rethrown as SAXException, which stops the parse.
            m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught: ", e);
            throw new SAXException(e);
        }
    }

    public void characters(char[] ch, int start, int length)
    throws SAXException
    {
        // SAX may deliver one element's text in several chunks, so they are appended rather than
        // assigned.
        accumulator.append(ch, start, length);
    }

    public void endElement(String url, String localName, String qName)
    throws SAXException
    {
        try {
            // Each counter is the trimmed accumulated text; for example, <dirsfound> 42
            // </dirsfound> stores 42L, and empty or non-numeric text throws and ends the parse.
            if(localName.equalsIgnoreCase("begin")) {
                statsFields.put("startTime", new Long(Long.parseLong(accumulator.toString().trim())));
            } else if(localName.equalsIgnoreCase("end")) {
                statsFields.put("endTime", new Long(Long.parseLong(accumulator.toString().trim())));
            } else if(localName.equalsIgnoreCase("dirsfound")) {
                statsFields.put("dirsfound", new Long(Long.parseLong(accumulator.toString().trim())));
            } else if(localName.equalsIgnoreCase("dirswritten")) {
                statsFields.put("dirswritten", new Long(Long.parseLong(accumulator.toString().trim())));
            } else if(localName.equalsIgnoreCase("dirstrimmed")) {
                statsFields.put("dirstrimmed", new Long(Long.parseLong(accumulator.toString().trim())));
            } else if(localName.equalsIgnoreCase("dirsfoundbytes")) {
                statsFields.put("dirsfoundbytes", new Long(Long.parseLong(accumulator.toString().trim())));          
            } else if(localName.equalsIgnoreCase("dirswrittenbytes")) {
                statsFields.put("dirswrittenbytes", new Long(Long.parseLong(accumulator.toString().trim())));
            }

               
            if(qName.equalsIgnoreCase("dir")) {

                if (ruleFound) {
                    // Pending directories go to the current and the historical action tables.
                    // Other directories go to the plain directory table, carrying showCheckBox as
                    // set at the start tag.
                    if (m_ActionPending)
                    {

                        // For the current table, an existing row with this identity, device, rule
                        // and time is updated without showCheckBox and actionResult. Otherwise a
                        // new row is inserted with actionResult 1.
                        if (m_DbHandler.haveActionInformationCurrent(dirNameIdentity, m_DeviceID, m_RuleID, m_Time))
                        {
                            insertFields.remove("showCheckBox");
                        	insertFields.remove("actionResult");
                            m_DbHandler.updateDirectoryActionInfoCurrent(insertFields, dirNameIdentity, m_DeviceID, m_RuleID, m_Time);


                        }
                        else
                        {
                            insertFields.put("actionResult", new Integer(1));
                            m_DbHandler.insertRulesDirectoryActionDataCurrent(insertFields);
                        }
                        // showCheckBox is dropped before the historical write in both cases. An
                        // actionResult of 1 added for a current insert stays in the map, so it
                        // also reaches a historical update.
                        insertFields.remove("showCheckBox");

                        // The historical table is checked with the same four key values as the
                        // current one.
                        if (m_DbHandler.haveActionInformationHistorical(dirNameIdentity, m_DeviceID, m_RuleID, m_Time))
                            m_DbHandler.updateDirectoryActionInfoHistorical(insertFields, dirNameIdentity, m_DeviceID, m_RuleID, m_Time);
                        else
                        {
                            insertFields.put("actionResult", new Integer(1));
                            m_DbHandler.insertRulesDirectoryActionDataHistorical(insertFields);
                        }

                    }
                    else
                        m_DbHandler.insertRulesDirectoryData(insertFields);


                } else {
                    m_Logger.info(CLASS_NAME_PREFIX + "Unable to find rule of id = " + m_RuleID);
                }
            } else if(localName.equalsIgnoreCase("summary")) {

                if (ruleFound) {
                    // statsFields holds the header values plus whichever counters closed before
                    // summary.
                    m_DbHandler.insertRulesStatsData(statsFields);

                } else {
                    m_Logger.info(CLASS_NAME_PREFIX + "Unable to find rule of id = " + m_RuleID);
                }

            }
        } catch(Exception e) {
            // Unlike startElement, failures here are rethrown without being logged.
            throw new SAXException(e);
        }
    }

}
