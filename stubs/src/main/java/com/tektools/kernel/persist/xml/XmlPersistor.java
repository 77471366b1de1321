// Stand-in for the host kernel's XML persistor: each startDocument..endDocument becomes one archive
// file (named after the persistor) in the module's outbox. Each thread writes its own document;
// attributes whose value is null are left out; text and attribute values are escaped.
package com.tektools.kernel.persist.xml;

import com.tektools.kernel.persist.PersistorProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class XmlPersistor {

    private static final String CLASS_NAME_PREFIX = "XmlPersistor: ";

    private static Logger m_Logger = Logger.getLogger(XmlPersistor.class.getName());

    /** One document being written by one thread. */
    private static class Document {
        File m_Part;
        Writer m_Out;
        int m_Elements;
    }

    private final String m_ArchiveName;

    private final PersistorProvider m_Provider;

    private volatile int m_FlushRate = 0;

    private final ThreadLocal m_Document = new ThreadLocal();

    public XmlPersistor(String archiveName, PersistorProvider provider) {
        m_ArchiveName = archiveName;
        m_Provider = provider;
    }

    /** Flush to disk every n elements (0: only at the end of the document). */
    public void setFlushRate(int n) {
        m_FlushRate = n;
    }

    public void startDocument() {
        Document doc = (Document) m_Document.get();
        if (doc != null) {
            m_Logger.warn(CLASS_NAME_PREFIX + m_ArchiveName + ": unfinished document dropped-->" + doc.m_Part);
            discard(doc);
        }
        doc = new Document();
        doc.m_Part = m_Provider.createArchivePart(m_ArchiveName, "xml");
        try {
            doc.m_Out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(doc.m_Part), StandardCharsets.UTF_8));
            doc.m_Out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        } catch (IOException ioe) {
            throw new UncheckedIOException("cannot start " + doc.m_Part, ioe);
        }
        m_Document.set(doc);
    }

    public void writeStartElement(String name) {
        write("<" + name + ">\n");
    }

    public void writeStartElement(String name, Map attributes) {
        write("<" + name + attributes(attributes) + ">\n");
    }

    public void writeEmptyElement(String name, Map attributes) {
        write("<" + name + attributes(attributes) + "/>\n");
    }

    public void writeElement(String name, String text) {
        write(text == null ? "<" + name + "/>\n" : "<" + name + ">" + escape(text) + "</" + name + ">\n");
    }

    public void writeEndElement(String name) {
        write("</" + name + ">\n");
    }

    public void endDocument() {
        Document doc = current();
        m_Document.remove();
        try {
            doc.m_Out.close();
        } catch (IOException ioe) {
            discard(doc);
            throw new UncheckedIOException("cannot finish " + doc.m_Part, ioe);
        }
        m_Provider.publishArchive(doc.m_Part);
    }

    private Document current() {
        Document doc = (Document) m_Document.get();
        if (doc == null) {
            throw new IllegalStateException(m_ArchiveName + ": no document started");
        }
        return doc;
    }

    private void write(String markup) {
        Document doc = current();
        try {
            doc.m_Out.write(markup);
            doc.m_Elements++;
            if (m_FlushRate > 0 && doc.m_Elements % m_FlushRate == 0) {
                doc.m_Out.flush();
            }
        } catch (IOException ioe) {
            throw new UncheckedIOException("cannot write " + doc.m_Part, ioe);
        }
    }

    private static void discard(Document doc) {
        try {
            doc.m_Out.close();
        } catch (IOException ioe) {
            // nothing more to lose
        }
        doc.m_Part.delete();
    }

    private static String attributes(Map attributes) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() != null) {
                sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue().toString())).append('"');
            }
        }
        return sb.toString();
    }

    /** XML-escapes text; characters XML 1.0 cannot hold become U+FFFD. */
    private static String escape(String text) {
        StringBuffer sb = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                case '\t': sb.append("&#9;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    sb.append((c < 0x20 || c == 0xFFFE || c == 0xFFFF) ? '\uFFFD' : c);
            }
        }
        return sb.toString();
    }
}
