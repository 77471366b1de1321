// Stand-in for the host framework's ParserMgr: makes callbacks with their own parsers from the
// parser definitions, runs a command parser synchronously and stops it.
package com.tektools.agent.parser;

import com.tektools.agent.parser.cmd.CommandCallback;
import com.tektools.agent.parser.cmd.CommandParser;
import com.tektools.agent.parser.mock.MockCallback;
import com.tektools.agent.parser.mock.MockParser;

public class ParserMgr {

    /** A new callback, with a parser of its own, for the parser definition of that name. */
    public CommandCallback createCommandCallback(GenericParserCallback target, String parserName)
            throws ParserNotFoundException {
        CommandParser parser = new CommandParser();
        ((Parser) parser).setDefinition(ParserDefinition.get(parserName));
        return new CommandCallback(target, parserName, parser);
    }

    public MockCallback createMockCallback(GenericParserCallback target, String name) {
        return new MockCallback(target, name, new MockParser());
    }

    public Parser getParser(Callback cb) {
        return cb.getParser();
    }

    public CommandParser getCommandParser(Callback cb) {
        return (CommandParser) cb.getParser();
    }

    public MockParser getMockParser(Callback cb) {
        return (MockParser) cb.getParser();
    }

    /** Returns when the run has ended (its last, empty dispatch made). */
    public void startParser(Callback cb) {
        cb.getParser().start();
    }

    public void stopParser(Callback cb) {
        cb.getParser().stop();
    }
}
