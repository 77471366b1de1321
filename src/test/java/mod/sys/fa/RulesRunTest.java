package mod.sys.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tektools.agent.policy.Query;
import com.tektools.kernel.Module;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mod.adm.rules.Rules;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rule conditions handed to the module (OTF on) over two local-path file systems: the OTF run
 * finds no listing yet, the scheduled cycle evaluates the rules, then the same conditions handed
 * again re-analyse the cycle's listing of both file systems.
 */
public class RulesRunTest {

    private static File s_Base;

    /**
     * Static so the tests read the results this instance collected during the class setup.
     */
    private static Rules s_Rules = new Rules();

    @BeforeClass
    public static void runCycleThenOnTheFly() throws Exception {
        s_Base = new File(AgentTry.root(), "trees");
        for (String fs : new String[] {"fsA", "fsB"}) {
            File d = new File(s_Base, fs);
            // Sizes go down from 1.bin to 4.txt, so the largest rule, rule 1, lists 1.bin and
            // 2.bin.
            file(d, "big/1.bin", 1572864, 0);
            file(d, "big/2.bin", 1258291, 0);
            file(d, "big/3.bin", 1153434, 0);
            file(d, "big/4.txt", 524288, 0);
            // Access ages are 400, 200, 100 and 5 days; rule 2 takes the two oldest accessed
            // between 30 and 36500 days old, a.log and b.log.
            file(d, "logs/a.log", 1000, 400);
            file(d, "logs/b.log", 1000, 200);
            file(d, "logs/c.log", 1000, 100);
            file(d, "logs/d.log", 1000, 5);
            file(d, "own/z.dat", 10, 0);
            // x.dat and y.CSV are owned by nobody and z.dat by the running user, so rule 3 lists
            // only x.dat and y.CSV, the latter matching csv despite its upper-case extension.
            Files.setOwner(file(d, "own/x.dat", 10, 0), d.toPath().getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("nobody"));
            Files.setOwner(file(d, "own/y.CSV", 10, 0), d.toPath().getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("nobody"));
            // deep holds only two files below it, fewer than the directory rule's four, so deep is
            // not listed.
            file(d, "deep/d1/f1", 1, 0);
            file(d, "deep/d1/f2", 1, 0);
        }
        FileAnalysis fa = AgentTry.start("otfEnabled=true", "local_path=lp1", "lp1.name=trees", "lp1.base_path=" + s_Base,
                "lp1.level=1", "lp1.fs_type=1", "fileAction=fa1", "fa1.fsId=" + s_Base, "fa1.dirPattern=.*/logs",
                "fa1.type=include", "fa1.fsType=local_fs");
        // Registered after start, replacing the Rules instance AgentTry registered, so results are
        // collected in s_Rules.
        Module.registerModule("mod.adm.rules.Rules", s_Rules);
        fa.handleConditions(conditions());
        // Waits up to 150 s for the cycle's first rule result, then 2 s more so the archives of
        // that run can be written before the second hand-over.
        for (int i = 0; i < 300 && s_Rules.getResults().isEmpty(); i++) {
            Thread.sleep(500);
        }
        Thread.sleep(2000);
        // The second hand-over finds the cycle's listing and re-analyses both file systems on the
        // fly.
        fa.handleConditions(conditions());
        // Four dirstatsrules archives: one per file system from the cycle and one per file system
        // from this run.
        for (int i = 0; i < 60 && AgentTry.archives("dirstatsrules").size() < 4; i++) {
            Thread.sleep(500);
        }
        Thread.sleep(2000);
        fa.stopGenericParserModule();
    }

    private static List conditions() {
        List queries = new ArrayList();
        queries.add(query("rule=1:2:largest:1:0", "ident=c1"));
        queries.add(query("ruleId=2", "limitType=oldest_accessed", "fileCount=2", "filePathRegex=.*/logs/.*", "minSize=-1",
                "maxSize=-1", "minAccessedAge=30", "maxAccessedAge=36500", "minModifiedAge=-1", "maxModifiedAge=-1",
                "minCreatedAge=-1", "maxCreatedAge=-1", "action=1", "ident=c2"));
        queries.add(query("rule=3:10:smallest:0:0:dat|csv:owners=nobody", "ident=c3"));
        queries.add(query("type=directory", "rule=4:10:nested_file_count:-1:4:-1:-1:-1:-1:-1:-1:-1:-1:-1:.*", "ident=c4"));
        queries.add(query("ruleId=5", "limitType=largest", "fileCount=many", "ident=c5"));
        return queries;
    }

    /**
     * Splits each entry at its first '=', so a value may itself contain '=', as c3's rule does
     * with owners=nobody.
     */
    private static Query query(String... values) {
        Map<String, String> map = new HashMap<>();
        for (String v : values) {
            map.put(v.substring(0, v.indexOf('=')), v.substring(v.indexOf('=') + 1));
        }
        return new Query(map, true);
    }

    /**
     * Sets only the last access time, leaving the modification time at now, and returns the path
     * so the caller can change the owner.
     */
    private static Path file(File dir, String name, int size, int accessAgeDays) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Path p = Files.write(f.toPath(), new byte[size]);
        Files.setAttribute(p, "lastAccessTime", FileTime.fromMillis(System.currentTimeMillis() - accessAgeDays * AgentTry.DAY_MS));
        return p;
    }

    /** Per archive of that kind for the file system (oldest first), "path action" of each entry. */
    private static List<Set<String>> listed(String kind, String ruleId, String fs) throws Exception {
        List<Set<String>> lists = new ArrayList<>();
        for (String text : AgentTry.archives(kind)) {
            // root_dir_name is the local path name joined to the subdirectory, e.g. trees/fsA, and
            // rule_id picks out the rule.
            if (text.contains("root_dir_name=\"trees/" + fs + "\"") && text.contains("rule_id=\"" + ruleId + "\"")) {
                Set<String> entries = new TreeSet<>();
                String at = Pattern.quote(s_Base + "/" + fs + "/");
                // An entry names its file by abslink or name, with action before or after it; the
                // two branches fill groups 1 and 2 or groups 4 and 3, and the base prefix is
                // stripped, so name='.../fsA/big/1.bin' with action='0' becomes big/1.bin 0.
                Matcher m = Pattern.compile("(?:abslink|name)=\"" + at + "([^\"]*)\"[^>]*?action=\"(\\d)\"|action=\"(\\d)\"[^>]*?(?:abslink|name)=\"" + at + "([^\"]*)\"").matcher(text);
                while (m.find()) {
                    entries.add(m.group(1) != null ? m.group(1) + " " + m.group(2) : m.group(4) + " " + m.group(3));
                }
                // A TreeSet drops order and duplicates, so each archive's entries are compared as
                // a set.
                lists.add(entries);
            }
        }
        return lists;
    }

    private static List<Set<String>> twice(String... scheduledThenOtf) {
        // The first half is the scheduled cycle's list and the second half the on-the-fly list;
        // e.g. four entries give two sets of two.
        int half = scheduledThenOtf.length / 2;
        return Arrays.asList(new TreeSet<>(Arrays.asList(scheduledThenOtf).subList(0, half)),
                new TreeSet<>(Arrays.asList(scheduledThenOtf).subList(half, scheduledThenOtf.length)));
    }

    @Test
    public void a3_fileRulesListTheTreesFilesInBothFileSystemsAfterTheCycleAndTheOnTheFlyRun() throws Exception {
        for (String fs : new String[] {"fsA", "fsB"}) {
            assertEquals(fs, twice("big/1.bin 0", "big/2.bin 0", "big/1.bin 0", "big/2.bin 0"), listed("filerules", "1", fs));
            // action pending: the cycle grants it (restriction .*/logs), the rules-only run does not
            assertEquals(fs, twice("logs/a.log 1", "logs/b.log 1", "logs/a.log 0", "logs/b.log 0"), listed("filerules", "2", fs));
            assertEquals(fs, twice("own/x.dat 0", "own/y.CSV 0", "own/x.dat 0", "own/y.CSV 0"), listed("filerules", "3", fs));
        }
        // c2 is the only condition with action=1, so Rules gets one result, carrying two bean
        // names, one per file system, each with its .dat file in the data folder.
        List results = s_Rules.getResults();
        assertEquals(1, results.size());
        Object[] result = (Object[]) results.get(0);
        assertEquals("c2", result[0]);
        String[] beans = ((String) ((Map) result[1]).get("bean")).split(",");
        assertEquals(2, beans.length);
        for (String bean : beans) {
            assertTrue(bean, bean.startsWith("faResultBean_2_") && new File(Module.getPath(), "data/" + bean + ".dat").isFile());
        }
    }

    @Test
    public void a4_directoryRuleListsTheDirectoriesWithFourOrMoreNestedFilesInBothFileSystems() throws Exception {
        for (String fs : new String[] {"fsA", "fsB"}) {
            // The entry ' 0' is the file system root itself, whose path is empty once the base
            // prefix is removed.
            assertEquals(fs, twice(" 0", "big/ 0", "logs/ 0", " 0", "big/ 0", "logs/ 0"), listed("dirstatsrules", "4", fs));
        }
    }
}
