// Stand-in for the host framework's StringRule: a String that is a key of the rule's map (compared
// in lower case unless the rule is case sensitive), the answer turned round when negated.
package com.tektools.agent.rule;

import java.util.Map;

public class StringRule extends Rule {

    private final Map m_Values;

    public StringRule(String name, Map values, boolean isNegated) {
        super(name, isNegated);
        m_Values = values;
    }

    public boolean isCaseSensitive() {
        return false;
    }

    public boolean isValid(Object o) {
        String value = (String) o;
        return m_Values.containsKey(isCaseSensitive() ? value : value.toLowerCase()) != m_IsNegated;
    }
}
