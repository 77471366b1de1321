package mod.sys.fa;

import static org.junit.Assert.assertTrue;

import com.tektools.agent.platform.PlatformCommands;
import com.tektools.kernel.Module;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A7: one scheduled cycle on Windows, the tree listed by ttlfi with its size on disk. */
public class WindowsScanTest {

    @Test
    public void a7_ttlfiListingGivesOwnersAndSizesOnDisk() throws Exception {
        System.setProperty("os.name", "Windows 10");
        System.setProperty(Module.MODULES_ROOT_PROPERTY, new File(AgentTry.root(), "modules").getPath());
        PlatformCommands.place(Module.getPath());
        File tree = AgentTry.tree();
        AgentTry.start("showSizeOnDisk=true", "usebupprivilege=true", "local_path=lp0", "lp0.name=tree0",
                "lp0.base_path=" + tree, "lp0.level=0", "lp0.fs_type=2");
        long block = Files.getFileStore(tree.toPath()).getBlockSize();
        long onDisk = 0;
        for (long size : new long[] {1000, 1000, 3000, 700}) {
            onDisk += (size + block - 1) / block * block;
        }
        String types = AgentTry.archiveFor("userfiletype", tree);
        // no hard link check on Windows: a.txt and sub/a_link.txt are two files
        assertTrue(types, types.contains("<type bytes=\"" + onDisk + "\" count=\"4\" name=\"txt\"/>"));
        assertTrue(types, types.matches("(?s).*<owner domain=\"[^\"]+\" name=\"root\">.*"));
        assertTrue(AgentTry.archiveFor("fileagecat", tree).contains("<directory count=\"2\"/>"));
    }
}
