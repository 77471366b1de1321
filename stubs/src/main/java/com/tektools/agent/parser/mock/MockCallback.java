// Stand-in for the host framework's MockCallback: a callback whose parser is filled by its caller.
package com.tektools.agent.parser.mock;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.GenericParserCallback;

public class MockCallback extends Callback {

    public MockCallback(GenericParserCallback target, String name, MockParser parser) {
        super(target, name, parser);
    }
}
