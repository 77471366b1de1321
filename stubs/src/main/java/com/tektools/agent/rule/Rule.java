// Stand-in for the host framework's Rule: one test of an object, which may be negated.
package com.tektools.agent.rule;

public abstract class Rule {

    protected final boolean m_IsNegated;

    /** The name is not kept: nothing reads it. */
    protected Rule(String name, boolean isNegated) {
        m_IsNegated = isNegated;
    }

    public abstract boolean isValid(Object o);
}
