// Stand-in for the host's OS utilities: the OS family from os.name (so -Dos.name=... selects another
// platform's branch), os.arch, and chmod.
package com.tektools.utils.os;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public class OSUtils {

    private static final String[] UNIX_ALIASES = {"linux", "aix", "hpux", "sun", "tru64"};

    /** The family alias of an OS type or name: win, linux, aix, hpux, sun, tru64, netware; else itself, lower-cased. */
    public static String isAliasFor(String osType) {
        String os = (osType == null) ? "" : osType.trim().toLowerCase(Locale.ROOT);
        if (os.startsWith("win")) {
            return "win";
        } else if (os.startsWith("linux")) {
            return "linux";
        } else if (os.startsWith("aix")) {
            return "aix";
        } else if (os.startsWith("hp-ux") || os.startsWith("hpux")) {
            return "hpux";
        } else if (os.startsWith("sunos") || os.startsWith("solaris") || os.equals("sun")) {
            return "sun";
        } else if (os.startsWith("osf1") || os.startsWith("tru64") || os.startsWith("digital unix")) {
            return "tru64";
        } else if (os.startsWith("netware")) {
            return "netware";
        }
        return os;
    }

    /** Is this JVM's OS (os.name) of the family? */
    public static boolean isOSType(String alias) {
        return isAliasFor(System.getProperty("os.name")).equalsIgnoreCase(alias);
    }

    public static boolean isOSUnix() {
        for (int i = 0; i < UNIX_ALIASES.length; i++) {
            if (isOSType(UNIX_ALIASES[i])) {
                return true;
            }
        }
        return false;
    }

    public static String getOSArch() {
        return System.getProperty("os.arch");
    }

    /** Sets the permission bits given in octal, e.g. "755". */
    public static void chmod(String path, String mode) throws IOException {
        int bits = Integer.parseInt(mode, 8);
        PosixFilePermission[] order = {
            PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
            PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
            PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ};
        Set perms = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < order.length; i++) {
            if ((bits & (1 << i)) != 0) {
                perms.add(order[i]);
            }
        }
        Files.setPosixFilePermissions(Paths.get(path), perms);
    }
}
