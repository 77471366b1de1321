/*
 * Checks that GenericCache, holding two entries in memory, moves the rest to a page file and still
 * returns every entry whole. This holds after suspend and start, after a get, through its
 * iterator, and in a copy made by Java serialization; each test points the modules root at a
 * temporary folder first.
 */
package mod.sys.fa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tektools.kernel.Module;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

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
        // Five adds with two held in memory leave 5 - 2 = 3 in the page file.
        assertEquals(3, cache.getNumPageFileEntries());
        cache.suspend();
        cache.start();
        for (int i = 0; i < 5; i++) {
            assertEquals("user" + i, ((UserIndexInfo) cache.getEntry("u" + i)).getUserName());
        }
    }

    @Test
    public void pagedEntryComesBackOnceAfterAGetAndAfterSerialization() throws Exception {
        System.setProperty(Module.MODULES_ROOT_PROPERTY, m_Tmp.getRoot().getPath());
        Module.getPersistorProvider().getDataDirectory().mkdirs();
        GenericCache cache = new GenericCache(2, "user_index_pf_1", 1000);
        cache.start();
        for (int i = 0; i < 4; i++) {
            cache.addEntry("u" + i, new UserIndexInfo(i, "user" + i));
        }
        cache.getEntry("u0");
        // Four adds page out two; reading u0 back leaves that count at 2, and the iterator must
        // give each name once, since names.add returns false on a repeat.
        assertEquals(2, cache.getNumPageFileEntries());
        Set names = new HashSet();
        for (Iterator it = cache.iterator(); it.hasNext();) {
            assertTrue(names.add(((UserIndexInfo) it.next()).getUserName()));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(cache);
        out.close();
        // The copy is read after the original is stopped and must still return all four entries,
        // paged ones included.
        cache.stop();
        GenericCache copy = (GenericCache) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        for (int i = 0; i < 4; i++) {
            assertEquals("user" + i, ((UserIndexInfo) copy.getEntry("u" + i)).getUserName());
        }
    }
}
