// Stand-in for the host kernel's data persistor: Java objects stored under one name in a file of the
// module's data directory. The first write after opening (or after close/delete) starts the file
// afresh, later writes add to it; read() gives the first object stored.
package com.tektools.kernel.persist.data;

import com.tektools.kernel.persist.Persistor;
import com.tektools.utils.ContextObjectInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

public class DataPersistor implements Persistor {

    private final String m_Identifier;

    private final File m_File;

    private ObjectOutputStream m_Out = null;

    public DataPersistor(String identifier, File file) {
        m_Identifier = identifier;
        m_File = file;
    }

    public String getIdentifier() {
        return m_Identifier;
    }

    /** The file the data is stored in. */
    public File getFile() {
        return m_File;
    }

    /** Bytes stored; 0 when nothing is. */
    public synchronized long getSize() throws IOException {
        if (m_Out != null) {
            m_Out.flush();
        }
        return m_File.length();
    }

    public synchronized Object read() throws IOException, ClassNotFoundException {
        if (m_Out != null) {
            m_Out.flush();
        }
        ObjectInputStream in = new ContextObjectInputStream(new BufferedInputStream(new FileInputStream(m_File)),
                Thread.currentThread().getContextClassLoader());
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public synchronized void write(Object o) {
        try {
            if (m_Out == null) {
                m_Out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(m_File)));
            }
            m_Out.writeObject(o);
            m_Out.reset(); // the next write of the same object stores its state then, not a back-reference
        } catch (IOException ioe) {
            throw new UncheckedIOException("cannot write to " + m_File, ioe);
        }
    }

    public synchronized void flush() {
        try {
            if (m_Out != null) {
                m_Out.flush();
            }
        } catch (IOException ioe) {
            throw new UncheckedIOException("cannot flush " + m_File, ioe);
        }
    }

    public synchronized void close() {
        try {
            if (m_Out != null) {
                m_Out.close();
            }
        } catch (IOException ioe) {
            throw new UncheckedIOException("cannot close " + m_File, ioe);
        } finally {
            m_Out = null;
        }
    }

    public synchronized void delete() {
        close();
        m_File.delete();
    }
}
