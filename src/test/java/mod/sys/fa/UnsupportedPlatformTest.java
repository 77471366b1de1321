/*
 * Checks that creating a FileAnalysis throws UnsupportedPlatformException when os.name is a
 * platform it does not handle. The modules root is a temporary folder, and the platform commands
 * are placed again after each os.name change.
 */
package mod.sys.fa;

import static org.junit.Assert.fail;

import com.tektools.agent.platform.PlatformCommands;
import com.tektools.kernel.Module;
import com.tektools.utils.UnsupportedPlatformException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnsupportedPlatformTest {

    @Rule
    public TemporaryFolder m_Tmp = new TemporaryFolder();

    /** SunOS: "uname -p" of this machine names neither sparc nor i386. */
    @Test
    public void unknownPlatformAndUnknownSunProcessorAreRefused() throws Exception {
        System.setProperty(Module.MODULES_ROOT_PROPERTY, m_Tmp.getRoot().getPath());
        for (String os : new String[] {"Plan 9", "SunOS"}) {
            System.setProperty("os.name", os);
            PlatformCommands.place(Module.getPath());
            try {
                new FileAnalysis();
                // Reached only if the constructor accepted the platform; the message names that
                // platform.
                fail(os);
            } catch (UnsupportedPlatformException e) {
                // refused
            }
        }
    }
}
