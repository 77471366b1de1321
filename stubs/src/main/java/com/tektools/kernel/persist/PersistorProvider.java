// Stand-in for the host kernel's persistor provider of a module: its data directory, one data
// persistor and one XML persistor per name, and the outbox the archives for the server go to.
// An archive file is named <archive name>_<ms>_<sequence>.xml (XML documents) or .bean (beans); it
// is written under a hidden ".part" name first and appears under its own name when complete.
package com.tektools.kernel.persist;

import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class PersistorProvider {

    private static final String CLASS_NAME_PREFIX = "PersistorProvider: ";

    private static final String PART_SUFFIX = ".part";

    private static Logger m_Logger = Logger.getLogger(PersistorProvider.class.getName());

    private final File m_DataDirectory;

    private final File m_OutboxDirectory;

    private final Map m_DataPersistors = new HashMap();

    private final Map m_XmlPersistors = new HashMap();

    private final AtomicLong m_ArchiveSequence = new AtomicLong();

    public PersistorProvider(File dataDirectory, File outboxDirectory) {
        m_DataDirectory = dataDirectory;
        m_OutboxDirectory = outboxDirectory;
    }

    public File getDataDirectory() {
        return m_DataDirectory;
    }

    /** The same instance for the same id; it stores in {@code <data dir>/<id>.dat}. */
    public synchronized DataPersistor getDataPersistor(String id) {
        DataPersistor dp = (DataPersistor) m_DataPersistors.get(id);
        if (dp == null) {
            dp = new DataPersistor(id, new File(m_DataDirectory, id + ".dat"));
            m_DataPersistors.put(id, dp);
        }
        return dp;
    }

    /** The same instance for the same archive name. */
    public synchronized XmlPersistor getXmlPersistor(String archiveName) {
        XmlPersistor xp = (XmlPersistor) m_XmlPersistors.get(archiveName);
        if (xp == null) {
            xp = new XmlPersistor(archiveName, this);
            m_XmlPersistors.put(archiveName, xp);
        }
        return xp;
    }

    /** A new, still hidden archive file in the outbox; extension "xml" or "bean". */
    public File createArchivePart(String archiveName, String extension) {
        String name = archiveName + "_" + System.currentTimeMillis() + "_"
                + String.format("%06d", Long.valueOf(m_ArchiveSequence.incrementAndGet())) + "." + extension;
        return new File(m_OutboxDirectory, "." + name + PART_SUFFIX);
    }

    /** Gives a complete archive its own name, so that it can be collected. */
    public File publishArchive(File part) {
        String name = part.getName();
        File archive = new File(part.getParentFile(), name.substring(1, name.length() - PART_SUFFIX.length()));
        if (!part.renameTo(archive)) {
            throw new IllegalStateException("cannot rename " + part + " to " + archive);
        }
        m_Logger.info(CLASS_NAME_PREFIX + "archive written-->" + archive);
        return archive;
    }
}
