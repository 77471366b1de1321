// Stand-in for the host framework's Parser: holds the current records (record name -> row key ->
// field -> value), parses a line by its parser definition and hands each record on.
package com.tektools.agent.parser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class Parser {

    private static final String CLASS_NAME_PREFIX = "Parser: ";

    private Logger m_Logger = Logger.getLogger(Parser.class.getName());

    private final Map<String, Map<String, Map<String, String>>> m_Data = new LinkedHashMap<>();

    private ParserDefinition m_Definition;

    private Callback m_Callback;

    private volatile boolean m_IsParserFinished = false;

    void setDefinition(ParserDefinition definition) {
        m_Definition = definition;
    }

    void setCallback(Callback cb) {
        m_Callback = cb;
    }

    /** The first value of that field in any record and row, or null. */
    public synchronized DataPath getValue(String fieldName) {
        for (Map.Entry<String, Map<String, Map<String, String>>> rec : m_Data.entrySet()) {
            for (Map.Entry<String, Map<String, String>> row : rec.getValue().entrySet()) {
                if (row.getValue().containsKey(fieldName)) {
                    return new DataPath(rec.getKey(), row.getKey(), row.getValue().get(fieldName));
                }
            }
        }
        return null;
    }

    public synchronized DataPath getValue(String recordName, String primaryKey, String fieldName) {
        Map<String, Map<String, String>> rows = m_Data.get(recordName);
        Map<String, String> row = (rows == null) ? null : rows.get(primaryKey);
        if (row == null || !row.containsKey(fieldName)) {
            return null;
        }
        return new DataPath(recordName, primaryKey, row.get(fieldName));
    }

    public synchronized void removeAllData() {
        m_Data.clear();
    }

    protected synchronized void putValue(String recordName, String primaryKey, String fieldName, String value) {
        m_Data.computeIfAbsent(recordName, r -> new LinkedHashMap<>())
              .computeIfAbsent(primaryKey, k -> new LinkedHashMap<>())
              .put(fieldName, value);
    }

    /** Parses one line by the definition into the only current record, then hands it on. */
    public void parseLine(String line) {
        ParserDefinition.Record record = m_Definition.parse(line);
        if (record == null) {
            m_Logger.warn(CLASS_NAME_PREFIX + "line not in a form of parser " + m_Definition.getName() + ", skipped-->" + line);
            return;
        }
        synchronized (this) {
            m_Data.clear();
            for (Map.Entry<String, String> field : record.m_Fields.entrySet()) {
                putValue(record.m_Name, record.m_Key, field.getKey(), field.getValue());
            }
        }
        dispatch(new String[]{record.m_Name});
    }

    public boolean isParserFinished() {
        return m_IsParserFinished;
    }

    public void setIsParserFinished(boolean isParserFinished) {
        m_IsParserFinished = isParserFinished;
    }

    protected String getDefinedExecutable() {
        return m_Definition.getExecutable();
    }

    protected Map<String, String> getDefinedEnvironment() {
        return m_Definition.getEnvironment();
    }

    protected String getCallbackName() {
        return m_Callback.getFullName();
    }

    protected void dispatch(String[] recordNames) {
        m_Callback.getTarget().handleParsedData(m_Callback, recordNames);
    }

    protected void dispatchError(String line, Exception e) {
        m_Callback.getTarget().handleErrorData(m_Callback, line, e);
    }

    /** Ends a run: no current record, finished, and one last (empty) dispatch. */
    protected void finishRun() {
        removeAllData();
        setIsParserFinished(true);
        dispatch(new String[0]);
    }

    /** Runs the parser to its end (a command parser runs its command); none by default. */
    protected void start() {
    }

    /** Ends a running parser; none by default. */
    protected void stop() {
    }
}
