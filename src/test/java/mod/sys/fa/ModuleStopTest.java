/*
 * Stops the module while a scan is running and checks that the stop records Terminated and that
 * its worker threads end. The find wrapper prints the real listing and then sleeps, so the scan
 * stays in progress until the stop ends it. The test polls the fastats archives for the Scanning
 * status, stops the module, and then waits up to twenty seconds for every thread with one of three
 * name prefixes to finish.
 */
package mod.sys.fa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ModuleStopTest {

    @Test
    public void a10_stopDuringScanEndsItWithTerminated() throws Exception {
        File tree = AgentTry.tree();
        // a find that is still running after its listing
        String find = AgentTry.script("find", "/usr/bin/find \"$@\"\nsleep 600");
        FileAnalysis fa = AgentTry.start("findPath=" + find, "local_path=lp0", "lp0.name=tree0",
                "lp0.base_path=" + tree, "lp0.level=0", "lp0.fs_type=2");
        for (int i = 0; i < 300 && !String.join("", AgentTry.archives("fastats")).contains("In progress - Scanning"); i++) {
            Thread.sleep(500);
        }
        Thread.sleep(1000);
        fa.stopGenericParserModule();
        assertTrue(String.join("", AgentTry.archives("fastats")).contains("<string>Terminated</string>"));
        // find stopped: the scan, the analysis and the scheduler threads end
        for (int i = 0; i < 40 && workersAlive(); i++) {
            Thread.sleep(500);
        }
        assertFalse(workersAlive());
    }

    private static boolean workersAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("FileScanWorker_") || t.getName().startsWith("FileAnalysisWorker_")
                    || t.getName().startsWith("FileAnalysisScheduler_")) {
                return true;
            }
        }
        return false;
    }
}
