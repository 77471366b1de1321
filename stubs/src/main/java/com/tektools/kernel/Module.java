// Stand-in for the host kernel's module base class: the module's directory under the modules root,
// its configuration (shipped defaults overridden by a user's file), its persistor provider and
// loader, remote calls between the loaded modules, the central exception catcher and the trap sender.
package com.tektools.kernel;

import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.kernel.trap.TrapProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public abstract class Module {

    private static final String CLASS_NAME_PREFIX = "Module: ";

    /** System property naming the modules root. */
    public static final String MODULES_ROOT_PROPERTY = "tektools.modules.root";

    private static final String DEFAULT_MODULES_ROOT = "/systemic";

    private static final String MODULE_TYPE = "mod.sys.fa.FileAnalysis";

    private static final String MODULE_VERSION = "1.0";

    private static final String SHIPPED_CONFIGURATION = "/" + MODULE_TYPE + ".cfg";

    private static final String REMOTE_METHOD_PREFIX = "REMOTE_";

    private static Logger m_Logger = Logger.getLogger(Module.class.getName());

    private static Map m_Options = null;

    private static final Map m_LoadedModules = new ConcurrentHashMap();

    private static PersistorProvider m_PersistorProvider = null;

    private static final TrapProvider m_TrapProvider = new TrapProvider();

    private static final ModuleLoader m_Loader = new ModuleLoader();

    private final Settings m_Settings = new Settings();

    public Settings getSettings() {
        return m_Settings;
    }

    /** The module directory: {@code <modules root>/mod.sys.fa.FileAnalysis_1.0}. */
    public static File getPath() {
        return new File(System.getProperty(MODULES_ROOT_PROPERTY, DEFAULT_MODULES_ROOT), MODULE_TYPE + "_" + MODULE_VERSION);
    }

    public static String getType() {
        return MODULE_TYPE;
    }

    public static ModuleLoader getLoader() {
        return m_Loader;
    }

    public static TrapProvider getTrapProvider() {
        return m_TrapProvider;
    }

    /** Creates the module directory with its data and outbox folders, once. */
    public static synchronized PersistorProvider getPersistorProvider() {
        if (m_PersistorProvider == null) {
            File moduleDir = getPath();
            File dataDir = new File(moduleDir, "data");
            File outboxDir = new File(moduleDir, "outbox");
            dataDir.mkdirs();
            outboxDir.mkdirs();
            m_Logger.info(CLASS_NAME_PREFIX + "module directory-->" + moduleDir.getAbsolutePath());
            m_PersistorProvider = new PersistorProvider(dataDir, outboxDir);
        }
        return m_PersistorProvider;
    }

    /**
     * Loads the shipped configuration and lays the user's file (may be null) over it: every key of
     * the user's file replaces all shipped values of that key; an empty value unsets the key.
     */
    public static synchronized void loadConfiguration(File userFile) throws IOException {
        Map options = new LinkedHashMap();
        InputStream shipped = Module.class.getResourceAsStream(SHIPPED_CONFIGURATION);
        if (shipped == null) {
            throw new FileNotFoundException("resource " + SHIPPED_CONFIGURATION);
        }
        readOptions(shipped, options);
        if (userFile != null) {
            Map userOptions = new LinkedHashMap();
            readOptions(new FileInputStream(userFile), userOptions);
            options.putAll(userOptions);
            m_Logger.info(CLASS_NAME_PREFIX + "configuration " + userFile + " laid over the shipped defaults");
        }
        m_Options = options;
    }

    private static void readOptions(InputStream in, Map options) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq <= 0) {
                    m_Logger.warn(CLASS_NAME_PREFIX + "configuration line ignored (no key=value)-->" + line);
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                List values = (List) options.get(key);
                if (values == null) {
                    values = new ArrayList();
                    options.put(key, values);
                }
                if (value.length() > 0) {
                    values.add(value);
                }
            }
        } finally {
            reader.close();
        }
    }

    private static synchronized List getOptionValues(String key) {
        if (m_Options == null) {
            try {
                loadConfiguration(null);
            } catch (IOException ioe) {
                m_Logger.error(CLASS_NAME_PREFIX + "shipped configuration not readable", ioe);
                m_Options = new LinkedHashMap();
            }
        }
        List values = (List) m_Options.get(key);
        return (values == null || values.isEmpty()) ? null : values;
    }

    /** The last value of the option, or null. */
    public static String getOption(String key) {
        List values = getOptionValues(key);
        return values == null ? null : (String) values.get(values.size() - 1);
    }

    /** All values of a repeated option, or null. */
    public static String[] getMultiOption(String key) {
        List values = getOptionValues(key);
        return values == null ? null : (String[]) values.toArray(new String[values.size()]);
    }

    /** Makes a module reachable by {@link #execute} under its name, e.g. "mod.sys.strg.Storage". */
    public static void registerModule(String name, Object module) {
        m_LoadedModules.put(name, module);
        m_Logger.info(CLASS_NAME_PREFIX + "module registered-->" + name);
    }

    /**
     * Calls {@code REMOTE_<m>} of the loaded module named by "module.Class.m", with the parameters
     * as its arguments.
     */
    public static Object execute(String target, Vector params) throws Exception {
        int dot = target.lastIndexOf('.');
        String moduleName = target.substring(0, Math.max(dot, 0));
        String methodName = REMOTE_METHOD_PREFIX + target.substring(dot + 1);
        Object module = m_LoadedModules.get(moduleName);
        if (module == null) {
            throw new IllegalStateException("module " + moduleName + " is not loaded");
        }
        Object[] args = (params == null) ? new Object[0] : params.toArray();
        Method[] methods = module.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(methodName) && methods[i].getParameterCount() == args.length) {
                try {
                    return methods[i].invoke(module, args);
                } catch (InvocationTargetException ite) {
                    Throwable cause = ite.getCause();
                    if (cause instanceof Exception) {
                        throw (Exception) cause;
                    }
                    throw (Error) cause;
                }
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName + " with " + args.length + " argument(s)");
    }

    /** The central exception catcher: logs it. */
    public static void redirectException(Throwable t) {
        m_Logger.error(CLASS_NAME_PREFIX + "exception redirected-->" + t, t);
    }

    /** Hands new rule conditions to the module; a module that takes conditions overrides this. */
    protected void handleConditions(List conditions) {
        m_Logger.warn(CLASS_NAME_PREFIX + getClass().getName() + " takes no conditions");
    }
}
