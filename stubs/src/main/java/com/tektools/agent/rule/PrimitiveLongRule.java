// Stand-in for the host framework's PrimitiveLongRule: a Long within [min, max] (bounds included),
// the answer turned round when negated.
package com.tektools.agent.rule;

public class PrimitiveLongRule extends Rule {

    private final long m_Min;

    private final long m_Max;

    public PrimitiveLongRule(String name, long min, long max, boolean isNegated) {
        super(name, isNegated);
        m_Min = min;
        m_Max = max;
    }

    public boolean isValid(Object o) {
        long value = ((Long) o).longValue();
        return (m_Min <= value && value <= m_Max) != m_IsNegated;
    }
}
