// Stand-in for the host framework's FileLocation: where a file or directory picked by a rule lies,
// written (Java serialization) in the action bean files for the rules/action module.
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

    public void setActionStartTime(Long actionStartTime) { m_ActionStartTime = actionStartTime; }
    public void setAccess(Long access) { m_Access = access; }
    public void setModified(Long modified) { m_Modified = modified; }
    public void setCreated(Long created) { m_Created = created; }
    public void setIdent(String ident) { m_Ident = ident; }
    public void setType(String type) { m_Type = type; }
    public String getPath() { return m_Path; }
    public void setPath(String path) { m_Path = path; }
    public void setIpaddress(String ipaddress) { m_Ipaddress = ipaddress; }
    public void setShareName(String shareName) { m_ShareName = shareName; }
    public void setRemoteShareDeviceId(Integer remoteShareDeviceId) { m_RemoteShareDeviceId = remoteShareDeviceId; }
}
