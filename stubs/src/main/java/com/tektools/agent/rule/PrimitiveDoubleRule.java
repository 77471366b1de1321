// Stand-in for the host framework's PrimitiveDoubleRule: a Double within [min, max] (bounds
// included), the answer turned round when negated.
package com.tektools.agent.rule;

public class PrimitiveDoubleRule extends Rule {

    private final double m_Min;

    private final double m_Max;

    public PrimitiveDoubleRule(String name, double min, double max, boolean isNegated) {
        super(name, isNegated);
        m_Min = min;
        m_Max = max;
    }

    public boolean isValid(Object o) {
        double value = ((Double) o).doubleValue();
        return (m_Min <= value && value <= m_Max) != m_IsNegated;
    }
}
