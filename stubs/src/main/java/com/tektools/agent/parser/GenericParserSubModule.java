// Stand-in for the host framework's GenericParserSubModule: the part of a parser module that its
// module starts and stops and hands each dispatch and error line on to.
package com.tektools.agent.parser;

public abstract class GenericParserSubModule {

    protected GenericParserModule m_GenericParserModule;

    protected ParserMgr m_ParserMgr;

    public GenericParserSubModule(GenericParserModule gpm, ParserMgr mgr) {
        m_GenericParserModule = gpm;
        m_ParserMgr = mgr;
        gpm.setSubModule(this);
    }

    public abstract void startSubModule();

    public abstract void stopSubModule();

    public abstract void handleParsedData(Callback cb, String[] recordNames, boolean isParserFinished);

    public abstract void handleErrorData(Callback cb, String line, Exception e);
}
