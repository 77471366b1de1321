// Stand-in for the host framework's RulesEngine: holds rules and tests an object against all of
// them (with failFast, it stops at the first rule that fails).
package com.tektools.agent.rule;

import java.util.ArrayList;
import java.util.List;

public class RulesEngine {

    private final String m_Name;

    private final boolean m_FailFast;

    private final long m_Id;

    private final List<Rule> m_Rules = new ArrayList<>();

    public RulesEngine(String name, boolean failFast, long id) {
        m_Name = name;
        m_FailFast = failFast;
        m_Id = id;
    }

    public void addRule(Rule rule) {
        m_Rules.add(rule);
    }

    public int getNumOfRules() {
        return m_Rules.size();
    }

    public long getId() {
        return m_Id;
    }

    public boolean isValid(Object o) throws NoRulesFoundException {
        if (m_Rules.isEmpty()) {
            throw new NoRulesFoundException(m_Name + " " + m_Id + " holds no rules");
        }
        boolean valid = true;
        for (Rule rule : m_Rules) {
            valid &= rule.isValid(o);
            if (!valid && m_FailFast) {
                break;
            }
        }
        return valid;
    }
}
