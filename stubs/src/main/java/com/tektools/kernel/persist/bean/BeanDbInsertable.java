// Stand-in for the host kernel's database-insertable bean: on the agent, persist() writes the bean by
// its properties (java.beans.XMLEncoder) as one archive file in the module's outbox; on the server,
// the decoded bean stores itself (insertToDB), inserting rows through updateDbInsert.
package com.tektools.kernel.persist.bean;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.beans.ExceptionListener;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class BeanDbInsertable {

    private static final String CLASS_NAME_PREFIX = "BeanDbInsertable: ";

    private static Logger s_Logger = Logger.getLogger(BeanDbInsertable.class.getName());

    /** The name the archive is collected under on the server. */
    public abstract String getArchiveName();

    /** Server side: stores the bean's data. */
    public abstract boolean insertToDB(Collectible c);

    public void persist() {
        PersistorProvider provider = Module.getPersistorProvider();
        File part = provider.createArchivePart(getArchiveName(), "bean");
        XMLEncoder encoder;
        try {
            encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(part)), StandardCharsets.UTF_8.name(), true, 0);
        } catch (FileNotFoundException fnfe) {
            throw new UncheckedIOException("cannot write " + part, fnfe);
        }
        encoder.setExceptionListener(new ExceptionListener() {
            public void exceptionThrown(Exception e) {
                s_Logger.error(CLASS_NAME_PREFIX + getArchiveName() + ": property not written", e);
            }
        });
        encoder.writeObject(this);
        encoder.close();
        provider.publishArchive(part);
    }

    /**
     * INSERTs one row whose columns are the map's keys. String values come already escaped for a
     * quoted SQL literal (DataManager.normalizeSQLString) and are quoted as given; others are bare.
     */
    protected int updateDbInsert(String table, Map columns) throws SQLException {
        StringBuffer names = new StringBuffer();
        StringBuffer values = new StringBuffer();
        for (Iterator it = columns.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (names.length() > 0) {
                names.append(',');
                values.append(',');
            }
            names.append(e.getKey());
            values.append(e.getValue() instanceof String ? "'" + e.getValue() + "'" : String.valueOf(e.getValue()));
        }
        String sql = "INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")";
        s_Logger.info(CLASS_NAME_PREFIX + "query-->" + sql);
        DataManager dataManager = DataManager.getInstance();
        DataConnection con = null;
        try {
            con = dataManager.getConnection();
            return con.executeUpdate(sql);
        } finally {
            dataManager.releaseConnection(con);
        }
    }
}
