/*
 * Runs one scheduled cycle over the shared test tree, listed twice as local paths at level 0 and
 * level 1, and checks the archives the module writes. The class setup runs once and swaps in a
 * find wrapper that drops b.log from the listing and prints the Value too large error for it, so
 * the module has to get that file some other way. Each test then waits for the archive of one kind
 * and root and looks for exact XML fragments.
 */
package mod.sys.fa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import mod.sys.fa.analyzers.FileAgeCatAnalyzer;
import mod.sys.fa.data.FileSystemInfo;

import org.junit.BeforeClass;
import org.junit.Test;

/** One scheduled cycle over a tree given as a local path at level 0 and at level 1. */
public class LinuxScanTest {

    /**
     * Set once in the class setup and read by every test; AgentTry caches its root, so the tree
     * stays the same across the JVM.
     */
    private static File s_Tree;

    @BeforeClass
    public static void runCycle() throws Exception {
        s_Tree = AgentTry.tree();
        // The full path as find prints it, used both to filter the listing and in the error text.
        String tooLarge = new File(s_Tree, "b.log").getPath();
        // find that reports b.log "Value too large" instead of listing it
        String find = AgentTry.script("find", "/usr/bin/find \"$@\" | awk -F '\\t' '$5 != \"" + tooLarge + "\"'\n"
                + "case \"" + tooLarge + "\" in \"$1\"/*) echo \"find: " + tooLarge
                + ": Value too large for defined data type\" >&2;; esac");
        // Both local paths share one base path, so the cycle archives the whole tree at level 0
        // and each of its subdirectories at level 1.
        AgentTry.start("findPath=" + find, "local_path=lp0", "lp0.name=tree0", "lp0.base_path=" + s_Tree,
                "lp0.level=0", "lp0.fs_type=2", "local_path=lp1", "lp1.name=tree1", "lp1.base_path=" + s_Tree,
                "lp1.level=1", "lp1.fs_type=2");
    }

    @Test
    public void a1_cycleReportsOwnersTypesAgesAndDirectories() throws Exception {
        String tree0 = AgentTry.archiveFor("userfiletype", s_Tree);
        String sub = AgentTry.archiveFor("userfiletype", new File(s_Tree, "sub"));
        // a.txt and its hard link sub/a_link.txt counted once, in each file system
        assertTrue(tree0, tree0.contains("<type bytes=\"4700\" count=\"3\" name=\"txt\"/>"));
        assertTrue(sub, sub.contains("<type bytes=\"4700\" count=\"3\" name=\"txt\"/>"));
        // The empty directory is still archived, with zero files and zero users.
        assertTrue(AgentTry.archiveFor("userfiletype", new File(s_Tree, "empty")).contains("count=\"0\" users=\"0\""));
        assertTrue(AgentTry.archiveFor("fileagecat", s_Tree).contains("<directory count=\"2\"/>"));
        String subAges = AgentTry.archiveFor("fileagecat", new File(s_Tree, "sub"));
        // sub holds the link to a.txt (10 days old), c.txt (40 days) and d.TXT (400 days), so
        // three buckets hold one file each, in order of age, with 1000, 3000, 0 and 700 bytes.
        assertTrue(subAges, subAges.contains("<access_totals file_count_totals=\"1,1,0,1\" file_byte_totals=\"1000,3000,0,700\"/>"));
        String stats = String.join("", AgentTry.archives("fastats"));
        // Every status of the cycle must appear in some fastats archive, in any order.
        for (String status : new String[]{"Queued", "In progress - Scanning", "In progress - Analyzing", "Completed"}) {
            assertTrue(status, stats.contains("<string>" + status + "</string>"));
        }
    }

    @Test
    public void a2_valueTooLargeFileTakenFromLsL() throws Exception {
        String tree0 = AgentTry.archiveFor("userfiletype", s_Tree);
        // b.log is still counted with its 2500 bytes although find never listed it.
        assertTrue(tree0, tree0.contains("<type bytes=\"2500\" count=\"1\" name=\"log\"/>"));
        assertFalse(tree0, tree0.contains("2GB_limitation"));
    }

    @Test
    public void fileAgeCatsWrittenWithNoCategories() throws Exception {
        // An analyzer with null categories still writes an archive, with empty total lists.
        new FileAgeCatAnalyzer(null, 10).writeResultsToXml(new FileSystemInfo("/nocats", 0, 0), 0);
        String ages = AgentTry.archiveFor("fileagecat", new File("/nocats"));
        assertTrue(ages, ages.contains("<access_totals file_count_totals=\"\" file_byte_totals=\"\"/>"));
    }
}
