/*
 * Drives FileAnalysisRulesEngine directly: files are offered one by one through isValid, and the
 * engine keeps a bounded list of matches, read back through getValidFiles and ordered by the field
 * its limit type names. Criteria are checked through engines that FileAnalysisRules builds from
 * the rules in the shared FARulesStore. doesMeetFileActionPermissions is checked against lists of
 * include and exclude restrictions for a file system.
 */
package mod.sys.fa.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mod.sys.fa.FARulesStore;
import mod.sys.fa.data.FileActionRestrictionInfo;
import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.FileRuleInfo;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.utils.FileAnalysisRules;

import org.junit.Test;

public class FileAnalysisRulesEngineTest {

    /**
     * One day in milliseconds, 86400000, used to build access and modify times relative to now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Offers every file to isValid, then joins the kept names in getValidFiles order, e.g. f4,f3;
     * an engine keeps what it was offered, so each case needs a new one.
     */
    private static String kept(FileAnalysisRulesEngine engine, FileDescription... files) {
        for (FileDescription fd : files) {
            engine.isValid(fd);
        }
        List<String> names = new ArrayList<>();
        for (Object fd : engine.getValidFiles()) {
            names.add(((FileDescription) fd).getFileNameWithoutPath());
        }
        return String.join(",", names);
    }

    private static FileDescription fd(String path, String owner, long size, long atime, long mtime, long created) {
        return new FileDescription(path, false, owner, size, atime, mtime, created);
    }

    @Test
    public void eachLimitTypeKeepsItsEndOfTheList() {
        FileDescription[] files = {fd("/d/f1", "u", 10, 400, 2, 30), fd("/d/f2", "u", 20, 100, 4, 10),
            fd("/d/f3", "u", 30, 300, 1, 40), fd("/d/f4", "u", 40, 200, 3, 20)};
        // With a limit of 2, each type keeps the two files at its end and lists them by that field
        // from high to low: smallest keeps sizes 20 and 10 as f2,f1, and oldest_accessed keeps
        // access times 200 and 100 as f4,f2. size and an unknown name act as largest, and age acts
        // as oldest_accessed.
        String[][] cases = {{"largest", "f4,f3"}, {"size", "f4,f3"}, {"bogus", "f4,f3"}, {"smallest", "f2,f1"},
            {"oldest_accessed", "f4,f2"}, {"age", "f4,f2"}, {"latest_accessed", "f1,f3"}, {"oldest_modified", "f1,f3"},
            {"latest_modified", "f2,f4"}, {"oldest_created", "f4,f2"}, {"latest_created", "f3,f1"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], kept(new FileAnalysisRulesEngine(1, c[0], 2, true, false, "c"), files));
        }
    }

    @Test
    public void sizeAndAgeBoundsPathRegexTypesAndOwnersSelectTheFiles() {
        long now = System.currentTimeMillis();
        FileDescription[] files = {fd("/x/logs/a.log", "nobody", 100, now - 10 * DAY, now - 5 * DAY, 0),
            fd("/x/logs/b.txt", "root", 99, now - 5 * DAY, now - 40 * DAY, 0),
            fd("/x/other/c.log", "root", 200, now - 40 * DAY, now - 10 * DAY, 0),
            fd("/x/own/d.DAT", "nobody", 201, now - 10 * DAY, now - 10 * DAY, 0),
            fd("/x/own/e.csv", "NOBODY", 150, now - 40 * DAY, now - 5 * DAY, 0)};
        // refresh clears the shared store; the loop below takes engine i as rule i + 1, so the
        // engines come back in the order the rules were added.
        FARulesStore.getInstance().refresh();
        // id, count, limit type, minSize, minAccessAge, minModAge, maxSize, maxAccessAge, maxModAge, regex, types, owners
        FARulesStore.getInstance().add(new FileRuleInfo(1, 9, "smallest", 100, -1, -1, 200, -1, -1, null, null, null, true, false, "c", -1, -1));
        // Access age 7 to 30 days: a.log and d.DAT at 10 days pass, while files at 5 and 40 days
        // fail.
        FARulesStore.getInstance().add(new FileRuleInfo(2, 9, "smallest", -1, 7, -1, -1, 30, -1, null, null, null, true, false, "c", -1, -1));
        // A max modify age of 30 days applies on its own and drops only b.txt at 40 days.
        FARulesStore.getInstance().add(new FileRuleInfo(3, 9, "smallest", -1, -1, -1, -1, -1, 30, null, null, null, true, false, "c", -1, -1));
        FARulesStore.getInstance().add(new FileRuleInfo(4, 9, "smallest", -1, -1, -1, -1, -1, -1, ".*/logs/.*", null, null, true, false, "c", -1, -1));
        // Types and owners match without case: d.DAT and e.csv pass, while a.log, owned by nobody,
        // fails on its type.
        FARulesStore.getInstance().add(new FileRuleInfo(5, 9, "smallest", -1, -1, -1, -1, -1, -1, null, "dat|CSV", "Nobody", true, false, "c", -1, -1));
        FARulesStore.getInstance().add(new FileRuleInfo(6, 9, "smallest", -1, 7, -1, -1, -1, -1, null, null, null, true, false, "c", -1, -1));
        List engines = new FileAnalysisRules().getConfiguredRules();
        // Each rule keeps up to 9 files, so every match stays, listed by size from largest down.
        String[] expected = {"c.log,e.csv,a.log", "d.DAT,a.log", "d.DAT,c.log,e.csv,a.log", "a.log,b.txt", "d.DAT,e.csv",
            // a min age without a max age is ignored
            "d.DAT,c.log,e.csv,a.log,b.txt"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("rule " + (i + 1), expected[i], kept((FileAnalysisRulesEngine) engines.get(i), files));
        }
    }

    @Test
    public void fileActionNeedsAMatchingIncludeAndNoMatchingExclude() {
        FileAnalysisRulesEngine engine = new FileAnalysisRulesEngine(1, "largest", 2, true, true, "c");
        FileSystemInfo localFs = new FileSystemInfo("/data", 0, 0);
        // The include pattern keep.* admits /data/keep/secret/f but not /data/other/f.
        List restrictions = new ArrayList(Arrays.asList(new FileActionRestrictionInfo("/data", "keep.*", null, "local_fs", "include")));
        assertTrue(engine.doesMeetFileActionPermissions("/data/keep/secret/f", localFs, restrictions));
        assertFalse(engine.doesMeetFileActionPermissions("/data/other/f", localFs, restrictions));
        // A matching exclude wins over the include; the type word is read without case, as Exclude
        // refuses what include admitted.
        restrictions.add(new FileActionRestrictionInfo("/data", "/keep/secret/", null, "local_fs", "Exclude"));
        assertFalse(engine.doesMeetFileActionPermissions("/data/keep/secret/f", localFs, restrictions));
        assertTrue(engine.doesMeetFileActionPermissions("/data/keep/f", localFs, restrictions));
        // a local share's '/' path gets the platform's separator back
        assertTrue(engine.doesMeetFileActionPermissions("/data/keep/f",
                new FileSystemInfo("/data", 1, 1, "n", "/data", "n", "/data"), restrictions));
        assertFalse(engine.doesMeetFileActionPermissions("/data/keep/f",
                new FileSystemInfo("/data", 1, 2, "n", "/data", "n", "/data"), restrictions));
        // No restriction list at all permits no action.
        assertFalse(engine.doesMeetFileActionPermissions("/data/keep/f", localFs, null));
    }

    @Test
    public void rootDirectoryRestrictionAllowsFilesAtTheRoot() {
        FileAnalysisRulesEngine engine = new FileAnalysisRulesEngine(1, "largest", 2, true, true, "c");
        // A restriction of / admits a file lying directly under the base /data.
        List restrictions = Arrays.asList(new FileActionRestrictionInfo("/data", "/", null, "local_fs", "include"));
        assertTrue(engine.doesMeetFileActionPermissions("/data/f", new FileSystemInfo("/data", 0, 0), restrictions));
    }
}
