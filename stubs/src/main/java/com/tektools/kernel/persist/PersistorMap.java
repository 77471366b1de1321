// Stand-in for the host kernel's persistor map: a map whose values are paged out to the file of a
// data persistor (a fresh page file per map). Only the keys and file offsets stay in memory; a value
// put again is appended and its old copy left behind, as is a removed one. close() releases the file
// but keeps the map usable; it is reopened on the next use.
package com.tektools.kernel.persist;

import com.tektools.kernel.persist.data.DataPersistor;
import com.tektools.utils.ContextObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PersistorMap extends AbstractMap {

    private final File m_File;

    private final Map m_Offsets = new LinkedHashMap();

    private RandomAccessFile m_PageFile = null;

    public PersistorMap(Persistor persistor) throws IOException {
        m_File = ((DataPersistor) persistor).getFile();
        pageFile().setLength(0);
    }

    private RandomAccessFile pageFile() throws IOException {
        if (m_PageFile == null) {
            m_PageFile = new RandomAccessFile(m_File, "rw");
        }
        return m_PageFile;
    }

    private synchronized Object readAt(long offset) {
        try {
            RandomAccessFile pf = pageFile();
            pf.seek(offset);
            byte[] bytes = new byte[pf.readInt()];
            pf.readFully(bytes);
            ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(bytes),
                    Thread.currentThread().getContextClassLoader());
            return in.readObject();
        } catch (IOException ioe) {
            throw new UncheckedIOException("cannot read page file " + m_File, ioe);
        } catch (ClassNotFoundException cnfe) {
            throw new IllegalStateException("cannot read page file " + m_File, cnfe);
        }
    }

    public synchronized Object put(Object key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            RandomAccessFile pf = pageFile();
            long offset = pf.length();
            pf.seek(offset);
            pf.writeInt(bytes.size());
            pf.write(bytes.toByteArray());
            Long previous = (Long) m_Offsets.put(key, Long.valueOf(offset));
            return previous == null ? null : readAt(previous.longValue());
        } catch (IOException ioe) {
            throw new UncheckedIOException("cannot write page file " + m_File, ioe);
        }
    }

    public synchronized Object get(Object key) {
        Long offset = (Long) m_Offsets.get(key);
        return offset == null ? null : readAt(offset.longValue());
    }

    public synchronized Object remove(Object key) {
        Long offset = (Long) m_Offsets.remove(key);
        return offset == null ? null : readAt(offset.longValue());
    }

    public synchronized int size() {
        return m_Offsets.size();
    }

    public synchronized void clear() {
        m_Offsets.clear();
        try {
            pageFile().setLength(0);
        } catch (IOException ioe) {
            throw new UncheckedIOException("cannot empty page file " + m_File, ioe);
        }
    }

    public synchronized void close() {
        try {
            if (m_PageFile != null) {
                m_PageFile.close();
            }
        } catch (IOException ioe) {
            throw new UncheckedIOException("cannot close page file " + m_File, ioe);
        } finally {
            m_PageFile = null;
        }
    }

    /** Entries in insertion order; each value is read from the page file when it is reached. */
    public Set entrySet() {
        return new AbstractSet() {
            public int size() {
                return PersistorMap.this.size();
            }

            public Iterator iterator() {
                final Iterator keys;
                synchronized (PersistorMap.this) {
                    keys = new LinkedHashMap(m_Offsets).entrySet().iterator();
                }
                return new Iterator() {
                    public boolean hasNext() {
                        return keys.hasNext();
                    }

                    public Object next() {
                        Map.Entry e = (Map.Entry) keys.next();
                        return new SimpleImmutableEntry(e.getKey(), readAt(((Long) e.getValue()).longValue()));
                    }
                };
            }
        };
    }
}
