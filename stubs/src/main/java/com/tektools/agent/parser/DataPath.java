// Stand-in for the host framework's DataPath: one field value of a parsed record, with the
// record name and row key that find its sibling fields.
package com.tektools.agent.parser;

public class DataPath {

    private final String m_RecordName;

    private final String m_PrimaryKeyName;

    private final String m_Value;

    DataPath(String recordName, String primaryKeyName, String value) {
        m_RecordName = recordName;
        m_PrimaryKeyName = primaryKeyName;
        m_Value = value;
    }

    public String getRecordName() {
        return m_RecordName;
    }

    public String getPrimaryKeyName() {
        return m_PrimaryKeyName;
    }

    public String getValue() {
        return m_Value;
    }
}
