/*
 * Holds device-table names, column names, OS category codes and a few fixed values as public
 * compile-time constants. The compiler copies each value into the classes that use it, so changing
 * one means recompiling those classes.
 */
package data.sys.fa;

/*
 * All database column names should go in here.
 */
public interface FADatabaseConstants {

	public static final String HOST_OS_NAME = "HostOSName";

	public static final String DEVICE_TO_AGENT_TYPES = "device_to_agent_types";
	public static final String DEVICE_TO_HOSTIDENTITY = "device_to_hostidentity";
	
	public static final String 	NAS_SHARES = "nas_shares";

	public static final String HOSTIDENTITY = "hostidentity";
	public static final String AGENT_TYPES = "agent_types";
	public static final String AGENT_TYPE_ID = "AgentTypeId";
		
	// now the device os category  	
	public static final String OS_CATEGORY_ID = "OSCategoryId";
	/**
	 * Unlike the identifiers around them, these two are data values. Any match against them must
	 * use this exact text, including the space and the capitals.
	 */
	public static final String EMC_DATA_MOVER = "EMC Data Mover";
	public static final String NETAPP_VFILER = "VFiler";

	public static final int OS_CATEGORY_STANDARD = 1;
	public static final int OS_CATEGORY_SNMP = 2;
	public static final int OS_CATEGORY_DATABASE = 3;
	public static final int OS_CATEGORY_BACKUP = 4;
	public static final int OS_CATEGORY_SAN_STORAGE = 5;
	public static final int OS_CATEGORY_NAS_STORAGE = 6;
	public static final int OS_CATEGORY_SAN_DEVICE = 7;
	public static final int OS_CATEGORY_EMAIL_SERVERS = 8;
	/**
	 * Codes 1 to 8 run consecutively, but OTHER jumps to 100, so a range check such as 1 <= id <=
	 * 8 leaves OS_CATEGORY_OTHER out.
	 */
	public static final int OS_CATEGORY_OTHER = 100;

	/* column names -- start */
	public static final String DEVICE_TABLE = "devices";
	public static final String DEVICEID = "DeviceId";
	public static final String DEVICE_IP_ADDRESS = "DeviceIPAddress";
	public static final String DEVICE_HOST_NAME = "DeviceHostName";
	public static final String READ_COMMUNITY_STRING = "ReadCommunityString";
	public static final String SNMP_PORT = "SNMPPort";
	public static final String RM_AGENT_PORT = "RMAgentport";
	public static final String TRAP_PORT = "TrapPort";
	public static final String ACTIVE = "Active";
	public static final String POLLFLAG = "PollFlag";
	public static final String LAST_COLLECT_TIME = "LastCollectTime";
	/**
	 * LastCollectedTime is a separate column from LastCollectTime above. The two strings differ
	 * only by "ed", so swapping the constants still compiles but targets the other column.
	 */
	public static final String LAST_COLLECTED_TIME = "LastCollectedTime";
	public static final String LAST_POLL_TIME = "LastPollTime";
	public static final String LAST_TRAP_TIME = "LastTrapTime";
	public static final String HOST_OS = "HostOS";
	public static final String PARAMETERS = "Parameters";
	public static final String AGENT_UPDATE_TIME = "AgentUpdateTime";
	public static final String RETIRE = "Retire";
	public static final String DEVICE_DESCRIPTION = "DeviceDescription";
	public static final String PARENT_DEVICEID = "parentDeviceId";

	public static final String FIELD_PING_TIME = "lastPingTimestamp";
	public static final String FIELD_PING_SUCCESS = "lastPingSucceeded";
	
	/**
	 * This is a count, not a name: the value 6 is a numeric bound kept beside the column names.
	 */
	public static final int MAX_FILE_AGE_CATEGORIES = 6;

}
