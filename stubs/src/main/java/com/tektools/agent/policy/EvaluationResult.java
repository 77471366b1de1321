// Stand-in for the host framework's policy EvaluationResult: the outcome of one rule condition
// and its values by name, sent to the rules module.
package com.tektools.agent.policy;

import java.util.Hashtable;

public class EvaluationResult extends Hashtable<String, Object> {

    private boolean m_Result;

    public void setResult(boolean result) {
        m_Result = result;
    }

    public String toString() {
        return "result=" + m_Result + " " + super.toString();
    }
}
