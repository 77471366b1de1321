// Stand-in for the storage module mod.sys.strg.Storage: lists the mount points of this machine's
// mounted file systems (from /proc/mounts), leaving out the kernel's pseudo file systems.
package mod.sys.strg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Storage {

    private static final String CLASS_NAME_PREFIX = "Storage: ";

    private static final Set PSEUDO_FILE_SYSTEMS = new HashSet(Arrays.asList(new String[] {
        "proc", "sysfs", "cgroup", "cgroup2", "devpts", "devtmpfs", "mqueue", "securityfs", "debugfs",
        "tracefs", "pstore", "bpf", "configfs", "fusectl", "hugetlbfs", "binfmt_misc", "rpc_pipefs",
        "nfsd", "nsfs", "efivarfs", "selinuxfs", "autofs"}));

    private Logger m_Logger = Logger.getLogger(Storage.class.getName());

    /** Mount points in the order mounted, each once. */
    public Vector REMOTE_getFileSystemIDs() throws IOException {
        Vector ids = new Vector();
        BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" ");
                if (fields.length < 3 || PSEUDO_FILE_SYSTEMS.contains(fields[2])) {
                    continue;
                }
                String mountPoint = unescape(fields[1]);
                if (!ids.contains(mountPoint)) {
                    ids.add(mountPoint);
                }
            }
        } finally {
            reader.close();
        }
        m_Logger.info(CLASS_NAME_PREFIX + "file systems-->" + ids);
        return ids;
    }

    /** /proc/mounts writes space, tab, newline and backslash as \ooo octal escapes. */
    private static String unescape(String field) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            if (c == '\\' && i + 3 < field.length() && field.substring(i + 1, i + 4).matches("[0-7]{3}")) {
                sb.append((char) Integer.parseInt(field.substring(i + 1, i + 4), 8));
                i += 3;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
