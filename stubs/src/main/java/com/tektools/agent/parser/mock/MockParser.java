// Stand-in for the host framework's MockParser: runs no command; holds the values its caller puts
// with addValue until they are removed.
package com.tektools.agent.parser.mock;

import com.tektools.agent.parser.Parser;

public class MockParser extends Parser {

    private final ConfigParserSettings m_ConfigParserSettings = new ConfigParserSettings();

    /** The last flag (aggregate the value) is not used: each value is kept as put. */
    public void addValue(String recordName, String primaryKey, String fieldName, String value, boolean aggregate) {
        putValue(recordName, primaryKey, fieldName, value);
    }

    public ConfigParserSettings getConfigParserSettings() {
        return m_ConfigParserSettings;
    }
}
