package mod.sys.fa.utils;

import static org.junit.Assert.assertEquals;

import com.tektools.kernel.Module;

import mod.sys.fa.data.UserIndexInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A full cache pages out to disk; paged entries must come back whole, also after a suspend. */
public class GenericCacheTest {

    @Rule
    public TemporaryFolder m_Tmp = new TemporaryFolder();

    @Test
    public void entriesPagedOutComeBackAfterSuspendAndRestart() throws Exception {
        System.setProperty(Module.MODULES_ROOT_PROPERTY, m_Tmp.getRoot().getPath());
        GenericCache cache = new GenericCache(2, "user_info_pf_0", 1000);
        cache.start();
        for (int i = 0; i < 5; i++) {
            cache.addEntry("u" + i, new UserIndexInfo(i, "user" + i));
        }
        assertEquals(3, cache.getNumPageFileEntries());
        cache.suspend();
        cache.start();
        for (int i = 0; i < 5; i++) {
            assertEquals("user" + i, ((UserIndexInfo) cache.getEntry("u" + i)).getUserName());
        }
    }
}
