// Stand-in for the host framework's DataHandler: registered with the module for one callback, it
// is called for each record that callback's parser hands on and reads it through m_Parser.
package com.tektools.agent.parser;

public abstract class DataHandler {

    protected Parser m_Parser;

    protected DataHandler(GenericParserModule gpm, ParserMgr parserMgr, Callback cb, String name)
            throws ParserNotFoundException {
        m_Parser = parserMgr.getParser(cb);
        if (m_Parser == null) {
            throw new ParserNotFoundException(name + ": no parser for callback " + cb.getFullName());
        }
        gpm.addDataHandler(cb, this);
    }

    protected abstract void handleParsedData();
}
