// Stand-in for the server host's SAX archive processor: when licensed (isLicensed, given by the
// subclass), preamble, a namespace-aware
// SAX parse of the archive into the content handler the subclass makes for it, then postamble.
package com.tektools.kernel.persist.xml;

import com.tektools.kernel.persist.ArchiveProcessor;
import com.tektools.utils.Collectible;

import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public abstract class SaxArchiveProcessor implements ArchiveProcessor
{
    private static final String CLASS_NAME_PREFIX = "SaxArchiveProcessor: ";

    private static Logger m_Logger = Logger.getLogger(SaxArchiveProcessor.class.getName());

    public void preamble(Collectible collectible)
    {
    }

    /** The handler for this archive, or null when the archive is not one this processor reads. */
    public abstract ContentHandler createContentHandler(Collectible collectible);

    public void postamble(Collectible collectible)
    {
    }

    public boolean process(Collectible collectible) throws Exception
    {
        if(!isLicensed(collectible, null))
        {
            m_Logger.warn(CLASS_NAME_PREFIX + "archive " + collectible.getArchiveName() + " refused: not licensed");
            return false;
        }
        preamble(collectible);
        ContentHandler handler = createContentHandler(collectible);
        if(handler == null)
        {
            return false;
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(collectible.getFile().toURI().toString()));
        postamble(collectible);
        return true;
    }
}
