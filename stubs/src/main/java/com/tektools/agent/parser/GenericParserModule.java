// Stand-in for the host framework's GenericParserModule: a module (started and stopped by the host)
// with a parser manager; it hands each parsed record to the data handlers registered for its
// callback, then to its sub-module, and error lines to its sub-module.
package com.tektools.agent.parser;

import com.tektools.kernel.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public abstract class GenericParserModule extends Module implements GenericParserCallback {

    private static final String CLASS_NAME_PREFIX = "GenericParserModule: ";

    private Logger m_Logger = Logger.getLogger(GenericParserModule.class.getName());

    protected ParserMgr m_ParserMgr = new ParserMgr();

    private final Map<Callback, List<DataHandler>> m_DataHandlers = new ConcurrentHashMap<>();

    private volatile GenericParserSubModule m_SubModule;

    public abstract void startGenericParserModule();

    public abstract void stopGenericParserModule();

    void setSubModule(GenericParserSubModule subModule) {
        m_SubModule = subModule;
    }

    void addDataHandler(Callback cb, DataHandler handler) {
        m_DataHandlers.computeIfAbsent(cb, c -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public void handleParsedData(Callback cb, String[] recordNames) {
        for (DataHandler handler : m_DataHandlers.getOrDefault(cb, new ArrayList<>())) {
            try {
                handler.handleParsedData();
            } catch (RuntimeException re) {
                m_Logger.error(CLASS_NAME_PREFIX + "data handler failed on a record of " + cb.getFullName(), re);
            }
        }
        GenericParserSubModule subModule = m_SubModule;
        if (subModule != null) {
            subModule.handleParsedData(cb, recordNames, cb.getParser().isParserFinished());
        }
    }

    public void handleErrorData(Callback cb, String line, Exception e) {
        GenericParserSubModule subModule = m_SubModule;
        if (subModule != null) {
            subModule.handleErrorData(cb, line, e);
        } else {
            m_Logger.error(CLASS_NAME_PREFIX + cb.getFullName() + " error-->" + line, e);
        }
    }
}
