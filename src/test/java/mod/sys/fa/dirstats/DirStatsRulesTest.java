/*
 * Checks how DirStatsRules turns the rule strings in the shared DirStatsRulesStore into
 * DirStatsRulesEngine objects. A string needs fifteen colon-separated fields, and a field that is
 * empty or not an integer drops only its own criterion, leaving the rest for isValid to test
 * against a directory.
 */
package mod.sys.fa.dirstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import mod.sys.fa.data.DirStatsInfo;
import mod.sys.fa.dirstats.data.DirStatsRulesStore;

import org.junit.Test;

public class DirStatsRulesTest {

    @Test
    public void ruleStringGivesOneEngineAndShortStringIsSkipped() {
        // refresh clears the singleton store first, so rules added by the other test do not count.
        DirStatsRulesStore.getInstance().refresh();
        // 15 fields: nested file count >= 2 and current dir size >= 1 MB; the others not integers
        DirStatsRulesStore.getInstance().add("3:5:nested_file_count:x:2:x:x:x:x:x:1:x:x:x:ttnull", true, false, "c3");
        // malformed: 14 fields
        DirStatsRulesStore.getInstance().add("4:5:nested_file_count:1:2:3:4:5:6:7:8:9:10:11", true, false, "c4");
        // Only rule 3 gives an engine; nested_file_count reads back as limit type 1, and its two
        // integer fields give two criteria.
        List engines = new DirStatsRules().getConfiguredRules();
        assertEquals(1, engines.size());
        DirStatsRulesEngine engine = (DirStatsRulesEngine) engines.get(0);
        assertEquals(3, engine.getId());
        assertEquals(5, engine.getLimitSize());
        assertEquals(1, engine.getLimitType());
        assertEquals(2, engine.getNumOfRules());
    }

    @Test
    public void emptyFieldsLeaveOutTheirCriterionNotTheRule() {
        DirStatsRulesStore.getInstance().refresh();
        // nested file count >= 1; every other criterion and the path pattern left empty
        DirStatsRulesStore.getInstance().add("5:5:nested_file_count::1::::::::::", true, false, "c5");
        DirStatsRulesEngine engine = (DirStatsRulesEngine) new DirStatsRules().getConfiguredRules().get(0);
        assertEquals(1, engine.getNumOfRules());
        // One nested file meets the single criterion, a nested file count of at least 1.
        DirStatsInfo dir = new DirStatsInfo(1, 0);
        dir.incNestedFileCount();
        assertTrue(engine.isValid(dir, "/x/"));
    }
}
