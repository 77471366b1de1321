// Stand-in for the host kernel's agent start: does the kernel's part for the file analysis module.
// It lays out the module directory (system property tektools.modules.root, default /systemic) with
// the platform's commands (PlatformCommands), loads the configuration, registers the module and
// the storage and rules stand-ins, creates and starts
// mod.sys.fa.FileAnalysis, can hand it rule conditions and call its REMOTE_dumpIncEncListing, and
// stops it after the given time or on SIGTERM.
//
// Usage: AgentHost <config file> [--conditions <file>] [--dump] [--run-seconds N]
//   --conditions: rule conditions (com.tektools.agent.policy.Query), one a line, its values as
//                 key=value pairs parted by blanks; "isNew=false" marks a known one (default new).
//   --dump:       at the end of the run, before the stop, REMOTE_dumpIncEncListing is called.
package com.tektools.kernel;

import com.tektools.agent.platform.PlatformCommands;
import com.tektools.agent.policy.Query;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import mod.adm.rules.Rules;
import mod.sys.fa.FileAnalysis;
import mod.sys.strg.Storage;

import org.apache.log4j.Logger;

public class AgentHost {

    private static final String CLASS_NAME_PREFIX = "AgentHost: ";

    private static final String USAGE = "usage: AgentHost <config file> [--conditions <file>] [--dump] [--run-seconds N]";

    private static Logger m_Logger = Logger.getLogger(AgentHost.class.getName());

    public static void main(String[] args) throws Exception {
        File config = null;
        File conditions = null;
        boolean dump = false;
        long runSeconds = -1;
        try {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("--conditions")) {
                    conditions = new File(args[++i]);
                } else if (args[i].equals("--dump")) {
                    dump = true;
                } else if (args[i].equals("--run-seconds")) {
                    runSeconds = Long.parseLong(args[++i]);
                } else if (config == null && !args[i].startsWith("--")) {
                    config = new File(args[i]);
                } else {
                    throw new IllegalArgumentException(args[i]);
                }
            }
        } catch (RuntimeException re) {
            config = null;
        }
        if (config == null) {
            System.err.println(USAGE);
            System.exit(2);
        }

        Module.getPersistorProvider();
        Module.loadConfiguration(config);
        PlatformCommands.place(Module.getPath());
        Module.registerModule("mod.sys.strg.Storage", new Storage());
        Module.registerModule("mod.adm.rules.Rules", new Rules());

        final FileAnalysis module;
        try {
            module = new FileAnalysis();
        } catch (Exception e) {
            m_Logger.fatal(CLASS_NAME_PREFIX + "module " + Module.getType() + " not created: " + e, e);
            System.exit(1);
            return;
        }
        Module.registerModule(Module.getType(), module);

        final AtomicBoolean stopped = new AtomicBoolean(false);
        Runtime.getRuntime().addShutdownHook(new Thread("AgentHost_stop") {
            public void run() {
                AgentHost.stop(module, stopped);
            }
        });
        module.startGenericParserModule();

        if (conditions != null) {
            List queries = readConditions(conditions);
            m_Logger.info(CLASS_NAME_PREFIX + queries.size() + " rule condition(s) handed to the module");
            ((Module) module).handleConditions(queries);
        }

        if (runSeconds < 0) {
            Thread.currentThread().join();
        }
        Thread.sleep(runSeconds * 1000);
        if (dump) {
            Map listing = (Map) Module.execute(Module.getType() + ".dumpIncEncListing", new Vector());
            m_Logger.info(CLASS_NAME_PREFIX + "incremental listing dumped-->" + listing);
        }
        stop(module, stopped);
        System.exit(0);
    }

    private static void stop(FileAnalysis module, AtomicBoolean stopped) {
        if (stopped.compareAndSet(false, true)) {
            m_Logger.info(CLASS_NAME_PREFIX + "stopping " + Module.getType());
            module.stopGenericParserModule();
        }
    }

    /** One Query a line: its values as key=value pairs parted by blanks; "#" starts a comment line. */
    private static List readConditions(File file) throws IOException {
        List queries = new ArrayList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String text = line.trim();
                if (text.length() == 0 || text.startsWith("#")) {
                    continue;
                }
                Map values = new HashMap();
                String[] pairs = text.split("\\s+");
                for (int i = 0; i < pairs.length; i++) {
                    int eq = pairs[i].indexOf('=');
                    if (eq <= 0) {
                        throw new IOException(file + ": not key=value: " + pairs[i]);
                    }
                    values.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
                }
                boolean isNew = !"false".equalsIgnoreCase((String) values.remove("isNew"));
                queries.add(new Query(values, isNew));
            }
        } finally {
            reader.close();
        }
        return queries;
    }
}
