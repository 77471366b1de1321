// Stand-in for the rules module mod.adm.rules.Rules: takes the evaluation results modules hand it,
// logs and keeps each.
package mod.adm.rules;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Rules {

    private static final String CLASS_NAME_PREFIX = "Rules: ";

    private Logger m_Logger = Logger.getLogger(Rules.class.getName());

    private final List m_Results = new ArrayList();

    public synchronized void REMOTE_putevalresult(String conditionIdent, Object evaluationResult) {
        m_Logger.warn(CLASS_NAME_PREFIX + "evaluation result for condition " + conditionIdent + "-->" + evaluationResult);
        m_Results.add(new Object[] {conditionIdent, evaluationResult});
    }

    /** The results taken so far, each as {condition ident, evaluation result}. */
    public synchronized List getResults() {
        return new ArrayList(m_Results);
    }
}
