package mod.sys.fa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tektools.agent.platform.PlatformCommands;
import com.tektools.kernel.Module;

import java.io.File;

import org.junit.Test;

/** A9: one scheduled cycle on AIX with the bundled find, copied into the module directory. */
public class AixScanTest {

    @Test
    public void a9_bundledFindCopiedMadeExecutableAndRun() throws Exception {
        System.setProperty("os.name", "AIX");
        System.setProperty(Module.MODULES_ROOT_PROPERTY, new File(AgentTry.root(), "modules").getPath());
        PlatformCommands.place(Module.getPath());
        assertFalse(new File(Module.getPath(), "find.aix").canExecute());
        File tree = AgentTry.tree();
        AgentTry.start("findPath=/nonexistent", "local_path=lp0", "lp0.name=tree0", "lp0.base_path=" + tree,
                "lp0.level=0", "lp0.fs_type=2");
        assertTrue(new File(Module.getPath(), "find").canExecute());
        String tree0 = AgentTry.archiveFor("userfiletype", tree);
        // a.txt and its hard link sub/a_link.txt counted once
        assertTrue(tree0, tree0.contains("<type bytes=\"4700\" count=\"3\" name=\"txt\"/>"));
    }
}
