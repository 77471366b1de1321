/*
 * Checks that FileRuleInfo splits a colon-separated rule string into id, count, limit type, size
 * and age bounds, path regex, types and owners, and that FileDescription takes the file type from
 * the extension with or without its case.
 */
package mod.sys.fa.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileRuleInfoTest {

    @Test
    public void ruleStringGivesBoundsRegexTypesAndOwners() {
        // 5 is a minimum size in megabytes, 5 * 1024 * 1024 = 5242880 bytes, then 30 and 60 are
        // minimum access and modify ages in days; bounds not given read back as Long.MAX_VALUE,
        // MAX_YEARS_IN_DAYS or IGNORE_VALUE_LONG.
        FileRuleInfo rule = new FileRuleInfo("7:100:byUniqueFiles:5:30:60:ttfpregex=.*\\.log$:doc|TXT:owners=Bob|alice",
                true, false, "c7");
        assertEquals(7, rule.getRuleId());
        assertEquals(100, rule.getFileCount());
        assertEquals("byUniqueFiles", rule.getLimitType());
        assertEquals(5L * 1024 * 1024, rule.getMinSize());
        assertEquals(Long.MAX_VALUE, rule.getMaxSize());
        assertEquals(30, rule.getMinAgeAccessed());
        assertEquals(FileRuleInfo.MAX_YEARS_IN_DAYS, rule.getMaxAgeAccessed());
        assertEquals(60, rule.getMinAgeModified());
        assertEquals(FileRuleInfo.IGNORE_VALUE_LONG, rule.getMinAgeCreated());
        assertEquals(".*\\.log$", rule.getFilePathRegex());
        assertEquals(2, rule.getTypes().size());
        // Type and owner keys are lower-cased, so TXT is kept as txt and Bob as bob.
        assertTrue(rule.getTypes().containsKey("txt"));
        assertEquals(2, rule.getUsersMap().size());
        assertTrue(rule.getUsersMap().containsKey("bob"));
    }

    @Test
    public void fileTypeKeepsTheExtensionsCaseWhenCaseSensitive() {
        FileDescription fd = new FileDescription("/d/Report.TXT", false, "bob", 1, 0, 0, 0);
        assertEquals("txt", fd.getFileType(false));
        assertEquals("TXT", fd.getFileType(true));
    }
}
