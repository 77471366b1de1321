// Stand-in for the host framework's NoRulesFoundException: a rules engine holds no rule to test
// an object with.
package com.tektools.agent.rule;

public class NoRulesFoundException extends Exception {

    public NoRulesFoundException(String message) {
        super(message);
    }
}
