/*
 * Round-trips FaStatBean objects through java.beans XML encoding and decoding, has each decoded
 * bean insert itself into the database, and reads back the ent_fa_stats rows for device 51. send
 * builds one bean, which carries a single FaStat only when a status is given, and asserts that
 * insertToDB returns true. rows flattens the stored rows for that device into one sorted string.
 * The test depends on call order: each send changes the table that later sends and assertions
 * read.
 */
package data.sys.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;

import org.junit.Test;

/** S5: the agent's fastats beans, decoded on the server, kept in ent_fa_stats. */
public class FaStatBeanTest
{
    /**
     * Runs once when the class loads, before any test reaches DataManager, so the connection URL
     * is in place; a URL already set on the command line is kept.
     */
    static
    {
        if(System.getProperty("tektools.db.url") == null)
        {
            System.setProperty("tektools.db.url", "jdbc:mariadb://127.0.0.1:3306/fa_test?user=root");
        }
    }

    /** a bean as the agent persists it (its properties as java.beans XML), decoded and stored */
    static void send(boolean removeOldData, String fsId, String status, Long filesAnalyzed) throws Exception
    {
        FaStatBean bean = new FaStatBean();
        bean.setRemoveOldData(removeOldData);
        // With no status the bean goes out with no FaStat entries at all, which is how the test
        // sends a bare removeOldData bean.
        if(status != null)
        {
            FaStat s = new FaStat();
            s.setFsId(fsId);
            s.setFsType("local_fs");
            s.setStatus(status);
            s.setTime(Long.valueOf(5000));
            s.setFilesAnalyzed(filesAnalyzed);
            bean.addFaStat(s);
        }
        // Encoding and decoding through XMLEncoder and XMLDecoder puts the bean through the same
        // property-based XML form the agent persists before it is stored.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder e = new XMLEncoder(out);
        e.writeObject(bean);
        // close flushes the encoder and writes the closing tags; without it the byte array can be
        // incomplete and readObject fails.
        e.close();
        FaStatBean decoded = (FaStatBean)new XMLDecoder(new ByteArrayInputStream(out.toByteArray())).readObject();
        // The 51 given here is the device id that rows filters on, both as DeviceId and as
        // DeviceIdPerformingFa, so each send writes the rows the assertions read.
        assertTrue(decoded.insertToDB(new Collectible("fastats", 51, "Linux", null)));
    }

    static String rows() throws Exception
    {
        DataConnection con = DataManager.getInstance().getConnection();
        try
        {
            // GROUP_CONCAT yields one row even when nothing matches, with NULL as its value, so
            // rs.next() has a row and an empty table reads as null. Each row becomes
            // VolumeId:Status:FilesAnalyzed, with '-' for a NULL count, joined by spaces in
            // VolumeId order, e.g. /data:Completed:12 /home:Queued:-.
            ResultSet rs = con.executeQuery("SELECT GROUP_CONCAT(CONCAT_WS(':', VolumeId, Status, IFNULL(FilesAnalyzed, '-'))"
                + " ORDER BY VolumeId SEPARATOR ' ') FROM ent_fa_stats WHERE DeviceId = 51 AND DeviceIdPerformingFa = 51");
            rs.next();
            return rs.getString(1);
        }
        finally
        {
            // In finally so the connection goes back to DataManager even when the query throws.
            DataManager.getInstance().releaseConnection(con);
        }
    }

    @Test
    public void s5QueuedInsertsLaterStatusesUpdateTerminatedEnds() throws Exception
    {
        // Starts from an empty table for the device, whatever earlier runs left.
        send(true, null, null, null);
        send(false, "/data", "Queued", null);
        send(false, "/home", "Queued", null);
        // Later statuses for /data update its one row rather than adding rows, so only Completed
        // with its count of 12 remains.
        send(false, "/data", "In progress - Scanning", null);
        send(false, "/data", "Completed", Long.valueOf(12));
        assertEquals("/data:Completed:12 /home:Queued:-", rows());
        // A Terminated with no volume id applies to the volume still Queued; /data, already
        // Completed, keeps its status.
        send(false, null, "Terminated", null);
        assertEquals("/data:Completed:12 /home:Terminated:-", rows());
        send(true, null, null, null);
        // removeOldData alone clears every row of the device, so GROUP_CONCAT yields null.
        assertEquals(null, rows());
    }
}
