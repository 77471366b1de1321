// Stand-in for the host framework's policy Query: one rule condition handed to a module, its
// values by name and whether it is new.
package com.tektools.agent.policy;

import java.util.HashMap;
import java.util.Map;

public class Query {

    private final Map<String, String> m_Values;

    private final boolean m_IsNew;

    public Query(Map<String, String> values, boolean isNew) {
        m_Values = new HashMap<>(values);
        m_IsNew = isNew;
    }

    public String getValue(String key) {
        return m_Values.get(key);
    }

    public boolean getIsNew() {
        return m_IsNew;
    }
}
