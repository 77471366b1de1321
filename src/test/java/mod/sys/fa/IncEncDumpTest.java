/*
 * Covers dumpIncEncListing, called by name through Module.execute, and how the incremental encoder
 * and decoder react to output files that cannot be created. The first test starts the module with
 * OTF on and two level-0 local paths. It checks that the dump is empty before any cycle, waits
 * until the fastats archives hold two Completed statuses, and then reads each gzip dump back line
 * by line. The second test writes a small listing with IncrementalEncoder, puts directories where
 * output files would go, and expects the decoder to return false and a new encoder to throw.
 */
package mod.sys.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tektools.kernel.Module;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import mod.sys.fa.data.FileAnalysisConfigInfo;
import mod.sys.fa.data.FileDescription;
import mod.sys.fa.utils.IncrementalDecoder;
import mod.sys.fa.utils.IncrementalEncoder;

import org.junit.Test;

/** REMOTE_dumpIncEncListing through Module.execute, before and after a cycle over two local paths. */
public class IncEncDumpTest {

    @Test(timeout = 200000)
    public void a5_dumpWritesEachFileSystemsPathsIntoTheDataFolder() throws Exception {
        File one = new File(AgentTry.root(), "one");
        File two = new File(AgentTry.root(), "two");
        new File(one, "x/y").mkdirs();
        new File(one, "a.txt").createNewFile();
        new File(one, "x/y/c").createNewFile();
        new File(two, "z").mkdirs();
        new File(two, "z/e.dat").createNewFile();
        FileAnalysis fa = AgentTry.start("otfEnabled=true", "local_path=lp1", "lp1.name=one", "lp1.base_path=" + one,
                "lp1.level=0", "lp1.fs_type=2", "local_path=lp2", "lp2.name=two", "lp2.base_path=" + two,
                "lp2.level=0", "lp2.fs_type=2");
        // Registered under the module's own type so Module.execute can route the dump call by name
        // to this instance.
        Module.registerModule(Module.getType(), fa);
        try {
            // Before the first cycle there is no listing, so the map has no entries.
            assertEquals(0, dump().size());
            // split with limit -1 keeps trailing empty parts, so its length is the count of
            // occurrences plus one; waiting for fewer than 3 to end means two Completed statuses,
            // one per local path.
            while (String.join("", AgentTry.archives("fastats")).split("<string>Completed</string>", -1).length < 3) {
                Thread.sleep(500);
            }
            Map dump = dump();
            assertEquals(2, dump.size());
            // The map is keyed by base path and holds the path of a gzip file; directories are
            // listed with a trailing slash, files without, and the base itself as one/.
            assertEquals(set(one + "/", one + "/a.txt", one + "/x/", one + "/x/y/", one + "/x/y/c"), lines(dump.get(one.getPath())));
            assertEquals(set(two + "/", two + "/z/", two + "/z/e.dat"), lines(dump.get(two.getPath())));
            // The dump files are written to the module's data folder.
            assertEquals(new File(Module.getPath(), "data"), new File((String) dump.get(one.getPath())).getParentFile());
        } finally {
            fa.stopGenericParserModule();
        }
    }

    private static Map dump() throws Exception {
        return (Map) Module.execute("mod.sys.fa.FileAnalysis.dumpIncEncListing", new Vector());
    }

    private static Set set(String... paths) {
        return new HashSet(Arrays.asList(paths));
    }

    /**
     * assertTrue on Set.add fails on a repeated line, so every path must appear exactly once in a
     * dump.
     */
    private static Set lines(Object gzPath) throws Exception {
        Set lines = new HashSet();
        BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream((String) gzPath))));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            assertTrue(line, lines.add(line));
        }
        r.close();
        return lines;
    }

    @Test
    public void listingOrDumpFileThatCannotBeCreatedFailsAtOnce() throws Exception {
        System.setProperty(Module.MODULES_ROOT_PROPERTY, new File(AgentTry.root(), "modules").getPath());
        File data = Module.getPersistorProvider().getDataDirectory();
        FileAnalysisConfigInfo config = new FileAnalysisConfigInfo(9, 9, 9, 9, 9, 9, 9, 100, 100, 0, 0, "daily", null,
                null, null, null, null, false, false, false);
        // Encodes two plain files under encoder number 7 and stops, leaving a finished listing
        // whose info the decoder is then given.
        IncrementalEncoder encoder = new IncrementalEncoder(7, config);
        encoder.encode(new FileDescription("/t/a", false, "root", 1, 0, 0, 0));
        encoder.encode(new FileDescription("/t/b", false, "root", 1, 0, 0, 0));
        encoder.stop();
        // folders where the dump and the next listing would go
        assertTrue(new File(data, encoder.getIncEncInfo().getIncEncFileName() + "_filesys_ls.gz").mkdir());
        // With a directory in the way of the file it must write, decode reports failure by
        // returning false rather than throwing.
        assertFalse(new IncrementalDecoder().decode(null, encoder.getIncEncInfo(), false, false));
        // A directory at the .current name for encoder number 8 makes that encoder's constructor
        // throw at once, before anything is encoded.
        assertTrue(new File(data, "inc_enc_file8.dat.current").mkdir());
        try {
            new IncrementalEncoder(8, config);
            fail();
        } catch (Exception expected) {
        }
    }
}
