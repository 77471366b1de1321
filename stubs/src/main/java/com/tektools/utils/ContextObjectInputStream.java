// Stand-in for the host's object input stream that resolves classes through a given class loader.
package com.tektools.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ContextObjectInputStream extends ObjectInputStream {

    private final ClassLoader m_Loader;

    public ContextObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
        super(in);
        m_Loader = loader;
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            return Class.forName(desc.getName(), false, m_Loader);
        } catch (ClassNotFoundException cnfe) {
            // primitive types and classes only the default loader sees
            return super.resolveClass(desc);
        }
    }
}
