// Stand-in for the host framework's CommandCallback: a callback whose parser runs a command.
package com.tektools.agent.parser.cmd;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;

public class CommandCallback extends Callback {

    public CommandCallback(GenericParserCallback target, String name, CommandParser parser) {
        super(target, name, parser);
    }
}
