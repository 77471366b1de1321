/*
 * Mutable record for one monitored device: its numeric id, address and host name, agent, SNMP and
 * trap ports, community string, int flags for active, polling and retirement, OS strings,
 * parameters, description, parent device id, several long timestamps, and the outcome and time of
 * the last ping. Field initializers supply defaults, and each constructor overwrites them only for
 * the fields it takes, so which defaults survive depends on the constructor used. FADatabaseUtils
 * builds instances from rows of the devices table with the 14-argument constructor. Equality and
 * hashing rest on deviceID alone, so instances with the same id collapse in hash-based collections
 * whatever their other fields hold.
 */
package parse.sys.fa.data;

public class Device
{
    /**
     * These constants only seed the field initializers below; a constructor that takes a field
     * overwrites its default, e.g. the 14-argument constructor keeps trapPort at 162 and the
     * 10-argument one keeps retire at 0.
     */
    public static final int DEFAULT_RMAGENT_PORT = 4319;
    public static final String DEFAULT_COMMUNITY_STRING = "public";
    public static final int DEFAULT_SNMP_PORT = 161;
    public static final int DEFAULT_TRAP_PORT = 162;
    public static final int DEFAULT_ACTIVE_FLAG = 1;
    public static final int DEFAULT_POLL_FLAG = 1;
    /**
     * Flags are plain ints rather than booleans; the lookups in FADatabaseUtils skip rows whose
     * Retire column equals 1, so retire is 1 for a retired device and 0 otherwise.
     */
    public static final int DEFAULT_RETIRE_FLAG = 0;
    
    protected int deviceID;
    protected String deviceIPAdress;
    protected String hostName;
    protected int rmAgentport = DEFAULT_RMAGENT_PORT;
    protected int snmpPort = DEFAULT_SNMP_PORT;
    protected int trapPort = DEFAULT_TRAP_PORT;
    protected String communityString = DEFAULT_COMMUNITY_STRING;
    protected int active = DEFAULT_ACTIVE_FLAG;
    protected int pollFlag = DEFAULT_POLL_FLAG; 
    protected String os;
    protected String parameters;
    protected int retire = DEFAULT_RETIRE_FLAG;
    protected String hostOsName;
    protected String description;
    /**
     * Timestamps start at 0 and no constructor sets them; only their setters change them, and the
     * class never compares or converts them.
     */
    protected long lastCollectTime;
    protected long lastPollTime;
    protected long lastTrapTime;
    protected long lastAgentUpdateTime;
    /**
     * For the two virtual host types, FADatabaseUtils.getDeviceForRemoteIP looks up this id in
     * devices to confirm the parent exists before returning the device.
     */
    protected int parentDeviceId;
	/**
	 * domainName, protectConfig and agentVersion are set by neither constructor, so they stay null
	 * or 0 until their setters run.
	 */
	protected String domainName;
	protected int protectConfig;
	protected String agentVersion;


    /**
     * Field-per-column constructor matching the devices row read in FADatabaseUtils; it takes no
     * trap port, so trapPort keeps DEFAULT_TRAP_PORT.
     */
    public Device(int deviceID,
		  String deviceIPAdress,
		  String hostName,
		  int rmAgentport,
		  int snmpPort,
		  String communityString,
		  int active,
		  int pollFlag,
		  String os,
		  String parameters,
		  int retire,
		  String hostOsName,
		  String description,
		  int parentDeviceId) {

	this.deviceID = deviceID;
	this.deviceIPAdress = deviceIPAdress;
	this.hostName = hostName;
	this.rmAgentport = rmAgentport;
	this.snmpPort = snmpPort;
	this.communityString = communityString;
	this.active = active;
	this.pollFlag = pollFlag;
	this.os = os;
	this.parameters = parameters;
	this.retire = retire;
	this.hostOsName = hostOsName;
	this.description = description;
	this.parentDeviceId = parentDeviceId;
    }



    public int getDeviceId()
    {
	    return this.deviceID;
    }

    public void setDeviceID(int deviceId)
    {
	    this.deviceID = deviceId;
    }

    public String getDeviceIPAdress()
    {
	    return this.deviceIPAdress;
    }

    public void setDeviceIPAdress(String deviceIPAdress)
    {
	    this.deviceIPAdress = deviceIPAdress;
    }

    public String getHostName()
    {
	    return this.hostName;
    }

    public void setHostName(String hostName)
    {
	    // Unlike the other setters, a null argument is ignored, so this method cannot clear a host
	    // name; the constructors can still store null.
	    if (hostName != null) this.hostName = hostName;
    }

    public int getRMAgentPort()
    {
	    return this.rmAgentport;
    }

    public void setRMAgentPort(int rmAgentport)
    {
	    this.rmAgentport = rmAgentport;
    }

    public int getSNMPPort()
    {
	    return this.snmpPort;
    }

    public void setSNMPPort(int snmpPort)
    {
	    this.snmpPort = snmpPort;
    }

    public int getTrapPort()
    {
	    return this.trapPort;
    }

    public void setTrapPort(int trapPort)
    {
	    this.trapPort = trapPort;
    }

    public String getCommunityString()
    {
	    return this.communityString;
    }

    public void setCommunityString(String communityString)
    {
	    this.communityString = communityString;
    }

    public int getActive()
    {
	    return this.active;
    }

    public void setActive(int active)
    {
	    this.active = active;
    }

    public int getPollFlag()
    {
	    return this.pollFlag;
    }

    public void setPollFlag(int pollFlag)
    {
	    this.pollFlag = pollFlag;
    }

    public void setOs(String os)
    {
	    this.os = os;
    }

    public String getOs()
    {
	    return this.os;
    }

    @Override
    public boolean equals(Object obj)
    {
	    // instanceof is false for null, so equals(null) returns false; a subclass of Device
	    // compares equal to a Device with the same id.
	    if (!(obj instanceof Device)) return false;
	    Device dev = (Device)obj;
	    if (dev.getDeviceId() == this.deviceID) return true;
	    else return false;

    }

    @Override
    public int hashCode()
    {
	    // Returns the id itself, which keeps hashCode consistent with equals since both look only
	    // at deviceID.
	    return this.deviceID;
    }

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public int getRetire() {
		return retire;
	}

	public void setRetire(int retire) {
		this.retire = retire;
	}

	public String getHostOsName() {
		return hostOsName;
	}

	public void setHostOsName(String hostOsName) {
		this.hostOsName = hostOsName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getLastCollectTime() {
		return lastCollectTime;
	}

	public void setLastCollectTime(long lastCollectTime) {
		this.lastCollectTime = lastCollectTime;
	}

	public long getLastTrapTime() {
		return lastTrapTime;
	}

	public void setLastTrapTime(long lastTrapTime) {
		this.lastTrapTime = lastTrapTime;
	}

        public long getLastAgentUpdateTime() {
		return lastAgentUpdateTime;
	}

	public void setLastAgentUpdateTime(long lastAgentUpdateTime) {
		this.lastAgentUpdateTime = lastAgentUpdateTime;
	}



	/**
	 * Variant that takes a trap port but not parameters, retire, hostOsName, description or
	 * parentDeviceId; those keep null, DEFAULT_RETIRE_FLAG or 0.
	 */
	public Device(int deviceID,
		  String deviceIPAdress,
		  String hostName,
		  int rmAgentport,
		  int snmpPort,
		  int trapPort,
		  String communityString,
		  int active,
		  int pollFlag,
		  String os) {

	this.deviceID = deviceID;
	this.deviceIPAdress = deviceIPAdress;
	this.hostName = hostName;
	this.rmAgentport = rmAgentport;
	this.snmpPort = snmpPort;
	this.trapPort = trapPort;
	this.communityString = communityString;
	this.active = active;
	this.pollFlag = pollFlag;
	this.os = os;
    }


	public long getLastPollTime() {
		return lastPollTime;
	}


	public void setLastPollTime(long lastPollTime) {
		this.lastPollTime = lastPollTime;
	}


	public int getParentDeviceId() {
		return parentDeviceId;
	}

	public void setParentDeviceId(int parentDeviceId) {
		this.parentDeviceId = parentDeviceId;
	}

	public String getDomainName() {
		return domainName;
	}



	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public int getProtectConfig() {
		return protectConfig;
	}

	public void setProtectConfig(int protectConfig) {
		this.protectConfig = protectConfig;
	}

	public String getAgentVersion() {
		return agentVersion;
	}

	public void setAgentVersion(String agentVersion) {
		this.agentVersion = agentVersion;
	}

	/**
	 * Starts false, so a fresh Device reports a failed last ping until setLastPingSucceeded is
	 * called.
	 */
	protected boolean lastPingSucceeded;
    
        public void setLastPingSucceeded() { lastPingSucceeded = true; }
    
        public void setLastPingFailed() { lastPingSucceeded = false; }
    
        public boolean isLastPingSucceeded() { return lastPingSucceeded; }

        /**
         * Kept apart from lastPingSucceeded; setting one leaves the other unchanged, so the
         * outcome and its time are each set by their own call.
         */
        protected long lastPingTimestamp;
        
        public void setLastPingTimestamp( long _ts ) { lastPingTimestamp = _ts; }
    
        public long getLastPingTimestamp() { return lastPingTimestamp; }

}
