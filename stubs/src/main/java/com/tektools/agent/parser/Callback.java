// Stand-in for the host framework's parser Callback: names one parser run by the parser
// definition and hands its output to the target.
package com.tektools.agent.parser;

public abstract class Callback {

    private static int s_NextId = 0;

    private final String m_FullName;

    private final GenericParserCallback m_Target;

    private final Parser m_Parser;

    protected Callback(GenericParserCallback target, String name, Parser parser) {
        synchronized (Callback.class) {
            m_FullName = name + "_" + (s_NextId++);
        }
        m_Target = target;
        m_Parser = parser;
        parser.setCallback(this);
    }

    public String getFullName() {
        return m_FullName;
    }

    GenericParserCallback getTarget() {
        return m_Target;
    }

    Parser getParser() {
        return m_Parser;
    }
}
