package parse.sys.fa;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/** Test database access and archives handed to the server side behind the licence check. */
final class FaServerDb
{
    static
    {
        if(System.getProperty("tektools.db.url") == null)
        {
            System.setProperty("tektools.db.url", "jdbc:mariadb://127.0.0.1:3306/fa_test?user=root");
        }
    }

    private FaServerDb()
    {
    }

    static void exec(String... sql) throws Exception
    {
        DataConnection con = DataManager.getInstance().getConnection();
        try
        {
            for(String s : sql)
            {
                con.executeUpdate(s);
            }
        }
        finally
        {
            DataManager.getInstance().releaseConnection(con);
        }
    }

    /** The first column of the first row of the query, as text (null when no row). */
    static String value(String query) throws Exception
    {
        DataConnection con = DataManager.getInstance().getConnection();
        try
        {
            ResultSet rs = con.executeQuery(query);
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            DataManager.getInstance().releaseConnection(con);
        }
    }

    static long count(String table) throws Exception
    {
        return Long.parseLong(value("SELECT COUNT(*) FROM " + table));
    }

    /**
     * Empties the tables the archives write (not the seeded settings and groups) when clear is
     * set; returns the rows of all tables.
     */
    static long rows(boolean clear) throws Exception
    {
        long n = 0;
        DataConnection con = DataManager.getInstance().getConnection();
        try
        {
            ResultSet rs = con.executeQuery("SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE()"
                + " AND table_name NOT IN ('ssp_settings', 'file_type_groups')");
            while(rs.next())
            {
                if(clear)
                {
                    con.executeUpdate("DELETE FROM " + rs.getString(1));
                }
                n += count(rs.getString(1));
            }
        }
        finally
        {
            DataManager.getInstance().releaseConnection(con);
        }
        return n;
    }

    static File archive(String xml) throws Exception
    {
        File f = File.createTempFile("archive", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** What the server host does for an XML archive once licensed: preamble, parse, postamble. */
    static Collectible store(String archiveName, int deviceId, String xml) throws Exception
    {
        FaSaxArchiveProcessor p = new FaSaxArchiveProcessor();
        Collectible c = new Collectible(archiveName, deviceId, "Linux", archive(xml));
        p.preamble(c);
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        XMLReader r = f.newSAXParser().getXMLReader();
        r.setContentHandler(p.createContentHandler(c));
        r.parse(c.getFile().toURI().toString());
        p.postamble(c);
        return c;
    }
}
