/*
 * Starts the FileAnalysis module with a scheduled cycle due a minute from now, polls its outbox
 * until a fastats archive reports Queued file systems, and checks which ones were queued. The
 * nested Storage class is registered under the storage module's name and serves its static vector
 * of two file system paths. The config excludes the second of these and adds one local path at
 * level 1 with one subdirectory. The expected set shows that the excluded path still matches when
 * given in upper case with a trailing slash, and that the level-1 local path contributes its name
 * joined to the subdirectory, projects/dirA.
 */
package mod.sys.fa;

import static org.junit.Assert.assertEquals;

import com.tektools.kernel.Module;

import data.sys.fa.FaStat;
import data.sys.fa.FaStatBean;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAnalysisStartTest {

    /** The storage module as the test sees it: two file systems. */
    public static class Storage {
        /**
         * Static so the test can fill it before the module calls REMOTE_getFileSystemIDs on the
         * registered instance; nothing here clears it.
         */
        static Vector s_FileSystems = new Vector();

        public Vector REMOTE_getFileSystemIDs() {
            return s_FileSystems;
        }
    }

    @Rule
    public TemporaryFolder m_Tmp = new TemporaryFolder();

    /**
     * The timeout bounds the polling loop, which otherwise waits for as long as no Queued status
     * appears; the cycle alone can take up to a minute to start.
     */
    @Test(timeout = 150000)
    public void moduleIsCreatedOnLinuxAndTheScheduledCycleQueuesStorageLessExcludedAndLocalPaths() throws Exception {
        System.setProperty(Module.MODULES_ROOT_PROPERTY, m_Tmp.newFolder("systemic").getPath());
        File kept = m_Tmp.newFolder("fs1");
        File excluded = m_Tmp.newFolder("fs2");
        File base = m_Tmp.newFolder("lp");
        new File(base, "dirA").mkdir();
        Storage.s_FileSystems.addAll(Arrays.asList(new String[] {kept.getPath(), excluded.getPath()}));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, 1);
        File cfg = m_Tmp.newFile("fa.cfg");
        FileWriter w = new FileWriter(cfg);
        // Hour and minute come from one Calendar a minute ahead, so both roll over together, e.g.
        // 10:59 gives faStartHour=11 and faStartMin=0.
        w.write("faStartHour=" + start.get(Calendar.HOUR_OF_DAY) + "\nfaStartMin=" + start.get(Calendar.MINUTE)
                + "\nexcludeVol=" + excluded.getPath().toUpperCase() + "/\nlocal_path=lp1\nlp1.name=projects\nlp1.base_path="
                + base.getPath() + "\nlp1.level=1\nlp1.fs_type=2\n");
        w.close();
        Module.loadConfiguration(cfg);
        Module.registerModule("mod.sys.strg.Storage", new Storage());

        FileAnalysis fa = new FileAnalysis();
        fa.startGenericParserModule();
        Set queued = new HashSet();
        try {
            File outbox = new File(Module.getPath(), "outbox");
            while (queued.isEmpty()) {
                Thread.sleep(1000);
                File[] archives = outbox.listFiles();
                for (int i = 0; i < archives.length; i++) {
                    // Only archives whose name starts with fastats are decoded as FaStatBean; each
                    // Queued entry adds its fs id to a set, so a status repeated in several
                    // archives counts once.
                    if (archives[i].getName().startsWith("fastats")) {
                        XMLDecoder d = new XMLDecoder(new FileInputStream(archives[i]));
                        FaStat[] stats = ((FaStatBean) d.readObject()).getFaStats();
                        d.close();
                        for (int s = 0; s < stats.length; s++) {
                            if ("Queued".equals(stats[s].getStatus())) {
                                queued.add(stats[s].getFsId());
                            }
                        }
                    }
                }
            }
        } finally {
            // In finally so the module's scheduler is stopped even when polling fails or times
            // out.
            fa.stopGenericParserModule();
        }
        assertEquals(new HashSet(Arrays.asList(new String[] {kept.getPath(), "projects/dirA"})), queued);
    }
}
