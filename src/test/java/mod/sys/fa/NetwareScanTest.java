/*
 * Runs a cycle with os.name set to NetWare and OTF on, over the shared tree at level 0 and level
 * 1, and hands the module one directory rule before reading its archives. The counts show that on
 * this path the hard link counts as a file of its own: txt holds 4 files and 5700 bytes, where the
 * Linux scan reports 3 files and 4700 bytes. The dirstatsrules archive must list the tree root
 * with a nested file count of 5.
 */
package mod.sys.fa;

import static org.junit.Assert.assertTrue;

import com.tektools.agent.policy.Query;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** A8: one scheduled cycle on NetWare, the tree walked by FAWorker and handed on by the mock parser. */
public class NetwareScanTest {

    @Test
    public void a8_faWorkerReportsRootDirectoryAndFilesOfRootsWithAndWithoutSubdirectories() throws Exception {
        System.setProperty("os.name", "NetWare");
        File tree = AgentTry.tree();
        FileAnalysis fa = AgentTry.start("otfEnabled=true", "local_path=lp0", "lp0.name=tree0", "lp0.base_path=" + tree,
                "lp0.level=0", "lp0.fs_type=2", "local_path=lp1", "lp1.name=tree1", "lp1.base_path=" + tree,
                "lp1.level=1", "lp1.fs_type=2");
        Map<String, String> dirRule = new HashMap<>();
        dirRule.put("type", "directory");
        // directories with 5 or more files below them: the root only (hard link counted)
        dirRule.put("rule", "4:10:nested_file_count:-1:5:-1:-1:-1:-1:-1:-1:-1:-1:-1:.*");
        dirRule.put("ident", "cond-dirs");
        dirRule.put("action", "0");
        fa.handleConditions(Collections.singletonList(new Query(dirRule, true)));
        String tree0 = AgentTry.archiveFor("userfiletype", tree);
        assertTrue(tree0, tree0.contains("<owner domain=\"\" name=\"root\">"));
        assertTrue(tree0, tree0.contains("<type bytes=\"5700\" count=\"4\" name=\"txt\"/>"));
        // sub has no subdirectory
        String sub = AgentTry.archiveFor("fileagecat", new File(tree, "sub"));
        assertTrue(sub, sub.contains("<access_totals file_count_totals=\"1,1,0,1\" file_byte_totals=\"1000,3000,0,700\"/>"));
        String dirs = AgentTry.archiveFor("dirstatsrules", tree);
        assertTrue(dirs, dirs.contains("nestedFileCount=\"5\"") && dirs.contains("name=\"" + tree + "/\""));
    }
}
