// Stand-in for the host framework's NetWare JNI wrapper: fills the caller's buffers from the local
// file system's attributes (owner id = uid + 1, as id 0 is "no owner" to its caller; access and
// creation times in seconds, size) and names an owner id by the owners it has seen.
package com.tektools.agent.shared.netware.jni;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class AgentJNIWrapper {

    private static final String CLASS_NAME_PREFIX = "AgentJNIWrapper: ";

    private Logger m_Logger = Logger.getLogger(AgentJNIWrapper.class.getName());

    private final Map<Long, String> m_OwnerNames = new ConcurrentHashMap<>();

    public void getFileStatistic(int count, String[] names, long[] ownerIds, long[] aTimes, long[] cTimes, long[] sizes) {
        for (int i = 0; i < count; i++) {
            if (names[i] == null) {
                continue;
            }
            try {
                Path path = Paths.get(names[i]);
                Map<String, Object> attrs = Files.readAttributes(path, "unix:uid,size,lastAccessTime,creationTime",
                        LinkOption.NOFOLLOW_LINKS);
                ownerIds[i] = ((Integer) attrs.get("uid")).longValue() + 1;
                m_OwnerNames.putIfAbsent(ownerIds[i], Files.getOwner(path, LinkOption.NOFOLLOW_LINKS).getName());
                aTimes[i] = ((FileTime) attrs.get("lastAccessTime")).toMillis() / 1000L;
                cTimes[i] = ((FileTime) attrs.get("creationTime")).toMillis() / 1000L;
                sizes[i] = ((Long) attrs.get("size")).longValue();
            } catch (IOException | RuntimeException e) {
                m_Logger.warn(CLASS_NAME_PREFIX + "no attributes for " + names[i] + ": " + e);
            }
        }
    }

    public String getFileOwnerName(long ownerId) {
        return m_OwnerNames.get(ownerId);
    }
}
