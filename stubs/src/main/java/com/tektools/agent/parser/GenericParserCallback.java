// Stand-in for the host framework's GenericParserCallback: the target a callback's parsed
// records and error lines are handed to.
package com.tektools.agent.parser;

public interface GenericParserCallback {

    void handleParsedData(Callback cb, String[] recordNames);

    void handleErrorData(Callback cb, String line, Exception e);
}
