// Stand-in for the host framework's Rule: one named test of an object, which may be negated.
package com.tektools.agent.rule;

public abstract class Rule {

    protected final String m_Name;

    protected final boolean m_IsNegated;

    protected Rule(String name, boolean isNegated) {
        m_Name = name;
        m_IsNegated = isNegated;
    }

    public abstract boolean isValid(Object o);
}
