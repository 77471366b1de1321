// Stand-in for the host framework's ParserNotFoundException: no parser definition or parser
// for a name or callback.
package com.tektools.agent.parser;

public class ParserNotFoundException extends Exception {

    public ParserNotFoundException(String message) {
        super(message);
    }
}
