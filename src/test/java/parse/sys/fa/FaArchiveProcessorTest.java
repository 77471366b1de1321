/*
 * Checks that FaArchiveProcessor.process refuses each archive, a file age category document and an
 * XMLDecoder bean document alike. For each, it returns false, leaves the collectible's object null
 * and leaves ent_fa_stats at its one Queued row.
 */
package parse.sys.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tektools.utils.Collectible;

import org.junit.Test;

/** S7: while unlicensed, every archive handed to the server side is refused and stores nothing. */
public class FaArchiveProcessorTest
{
    @Test
    public void everyArchiveIsRefusedAndTheDatabaseIsUntouched() throws Exception
    {
        // rows(true) empties the tables, so the single inserted row is the only one rows(false)
        // may count afterwards.
        FaServerDb.rows(true);
        FaServerDb.exec("INSERT INTO ent_fa_stats (DeviceIdPerformingFa, Status) VALUES (7, 'Queued')");
        String[][] archives = {
            {"fileagecat", "<file_age_cat fs_type=\"local_fs\" root_dir_name=\"/\" cats=\"30,90,365\" time=\"1\">"
                           + "<directory count=\"1\"/></file_age_cat>"},
            {"fastats", "<java class=\"java.beans.XMLDecoder\"><object class=\"data.sys.fa.FaStatBean\">"
                        + "<void property=\"removeOldData\"><boolean>true</boolean></void></object></java>"}};
        for(String[] a : archives)
        {
            Collectible c = new Collectible(a[0], 7, "Linux", FaServerDb.archive(a[1]));
            assertFalse(a[0], new FaArchiveProcessor().process(c));
            assertNull("preamble ran for " + a[0], c.getObject());
            assertEquals(a[0], 1, FaServerDb.rows(false));
        }
    }
}
