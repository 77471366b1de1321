// Stand-in for the host framework's FileLocation bean: where a file or directory picked by a rule
// lies, written in the action beans for the rules/action module.
package com.tektools.agent.shared.fa;

import java.io.Serializable;

public class FileLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long m_ActionStartTime;
    private Long m_Access;
    private Long m_Modified;
    private Long m_Created;
    private String m_Ident;
    private String m_Type;
    private String m_Path;
    private String m_Ipaddress;
    private String m_ShareName;
    private Integer m_RemoteShareDeviceId;

    public Long getActionStartTime() { return m_ActionStartTime; }
    public void setActionStartTime(Long actionStartTime) { m_ActionStartTime = actionStartTime; }
    public Long getAccess() { return m_Access; }
    public void setAccess(Long access) { m_Access = access; }
    public Long getModified() { return m_Modified; }
    public void setModified(Long modified) { m_Modified = modified; }
    public Long getCreated() { return m_Created; }
    public void setCreated(Long created) { m_Created = created; }
    public String getIdent() { return m_Ident; }
    public void setIdent(String ident) { m_Ident = ident; }
    public String getType() { return m_Type; }
    public void setType(String type) { m_Type = type; }
    public String getPath() { return m_Path; }
    public void setPath(String path) { m_Path = path; }
    public String getIpaddress() { return m_Ipaddress; }
    public void setIpaddress(String ipaddress) { m_Ipaddress = ipaddress; }
    public String getShareName() { return m_ShareName; }
    public void setShareName(String shareName) { m_ShareName = shareName; }
    public Integer getRemoteShareDeviceId() { return m_RemoteShareDeviceId; }
    public void setRemoteShareDeviceId(Integer remoteShareDeviceId) { m_RemoteShareDeviceId = remoteShareDeviceId; }
}
