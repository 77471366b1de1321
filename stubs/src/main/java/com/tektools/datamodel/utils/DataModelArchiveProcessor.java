// Stand-in for the server host's data model archive processor: when licensed (isLicensed, given by
// the subclass), decodes a bean
// archive (written by the agent's BeanDbInsertable.persist as java.beans XML) and has the bean
// insert itself into the database.
package com.tektools.datamodel.utils;

import com.tektools.kernel.persist.ArchiveProcessor;
import com.tektools.kernel.persist.bean.BeanDbInsertable;
import com.tektools.utils.Collectible;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;

import org.apache.log4j.Logger;

public abstract class DataModelArchiveProcessor implements ArchiveProcessor
{
    private static final String CLASS_NAME_PREFIX = "DataModelArchiveProcessor: ";

    private static Logger m_Logger = Logger.getLogger(DataModelArchiveProcessor.class.getName());

    public boolean process(Collectible collectible) throws Exception
    {
        if(!isLicensed(collectible, null))
        {
            m_Logger.warn(CLASS_NAME_PREFIX + "archive " + collectible.getArchiveName() + " refused: not licensed");
            return false;
        }
        Object bean;
        XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(collectible.getFile())),
                                            null, new ExceptionListener()
                                            {
                                                public void exceptionThrown(Exception e)
                                                {
                                                    m_Logger.debug(CLASS_NAME_PREFIX + e);
                                                }
                                            }, getClass().getClassLoader());
        try
        {
            bean = decoder.readObject();
        }
        catch(RuntimeException e)
        {
            m_Logger.info(CLASS_NAME_PREFIX + "archive " + collectible.getArchiveName() + " holds no bean: " + e);
            return false;
        }
        finally
        {
            decoder.close();
        }
        if(!(bean instanceof BeanDbInsertable))
        {
            return false;
        }
        if(!((BeanDbInsertable)bean).insertToDB(collectible))
        {
            m_Logger.error(CLASS_NAME_PREFIX + "archive " + collectible.getArchiveName() + " was not stored");
        }
        return true;
    }
}
