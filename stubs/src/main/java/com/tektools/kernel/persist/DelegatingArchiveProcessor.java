// Stand-in for the server host's delegating archive processor: hands an archive to its delegates
// in turn until one takes it.
package com.tektools.kernel.persist;

import com.tektools.utils.Collectible;

import org.apache.log4j.Logger;

public class DelegatingArchiveProcessor implements ArchiveProcessor
{
    private static final String CLASS_NAME_PREFIX = "DelegatingArchiveProcessor: ";

    private static Logger m_Logger = Logger.getLogger(DelegatingArchiveProcessor.class.getName());

    private ArchiveProcessor[] m_Delegates;

    public DelegatingArchiveProcessor(ArchiveProcessor[] delegates)
    {
        m_Delegates = delegates;
    }

    /** Licensed when any delegate is. */
    public boolean isLicensed(Collectible collectible, Object signpost)
    {
        for(int i = 0; i < m_Delegates.length; i++)
        {
            if(m_Delegates[i].isLicensed(collectible, signpost))
            {
                return true;
            }
        }
        return false;
    }

    public boolean process(Collectible collectible) throws Exception
    {
        for(int i = 0; i < m_Delegates.length; i++)
        {
            if(m_Delegates[i].process(collectible))
            {
                return true;
            }
        }
        m_Logger.warn(CLASS_NAME_PREFIX + "no processor took archive " + collectible.getArchiveName());
        return false;
    }
}
