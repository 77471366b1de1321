// Stand-in for the install of the module's platform commands on hosts not here: for the platform
// os.name names, puts the command the module runs into the module directory, as a launcher of the
// stand-in in this JVM's class path (find.aix / find.hpux: BundledFind; Windows ttlfi: TtlfiLister),
// and lets this JVM start processes while os.name names another platform.
package com.tektools.agent.platform;

import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

public class PlatformCommands {

    private static final String CLASS_NAME_PREFIX = "PlatformCommands: ";

    private static Logger m_Logger = Logger.getLogger(PlatformCommands.class.getName());

    public static void place(File moduleDir) throws IOException {
        primeProcessLauncher();
        moduleDir.mkdirs();
        if (OSUtils.isOSType("aix")) {
            write(new File(moduleDir, "find.aix"), BundledFind.class, false);
        } else if (OSUtils.isOSType("hpux")) {
            write(new File(moduleDir, "find.hpux"), BundledFind.class, false);
        } else if (OSUtils.isOSType("win")) {
            write(new File(moduleDir, "ttlfi"), TtlfiLister.class, true);
        }
    }

    /**
     * The JDK picks its process launcher by os.name once, when it first starts a process, and knows
     * none for Windows, HP-UX, SunOS or OSF1: it picks it here under this machine's own OS name.
     */
    private static void primeProcessLauncher() throws IOException {
        String named = System.getProperty("os.name");
        System.setProperty("os.name", new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/ostype")), StandardCharsets.UTF_8).trim());
        try {
            Class.forName("java.lang.ProcessImpl");
        } catch (ClassNotFoundException e) {
            m_Logger.warn(CLASS_NAME_PREFIX + "no process launcher to prime: " + e);
        } finally {
            System.setProperty("os.name", named);
        }
    }

    /** The bundled find builds arrive not executable: the module copies them and makes the copy so. */
    private static void write(File file, Class main, boolean executable) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        for (int i = 0; i < path.length; i++) {
            path[i] = new File(path[i]).getAbsolutePath();
        }
        String script = "#!/bin/sh\nexec '" + java + "' -cp '" + String.join(File.pathSeparator, path) + "' "
                + main.getName() + " \"$@\"\n";
        Files.write(file.toPath(), script.getBytes(StandardCharsets.UTF_8));
        OSUtils.chmod(file.getAbsolutePath(), executable ? "755" : "644");
        m_Logger.info(CLASS_NAME_PREFIX + "placed " + file);
    }
}
