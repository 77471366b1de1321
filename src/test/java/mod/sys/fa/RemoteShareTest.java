/*
 * Mounts two NFS shares of this host through the module's remote_share config and checks what a
 * level-1 share scan produces. The export share has two subdirectories, so each is scanned as its
 * own file system and archived with the share's attributes. The flat share has none, so no archive
 * is written for it and one trap is logged instead, caught by a log4j appender added to
 * TrapProvider's logger. The second test checks that UnixUtils.umount unmounts by ip and by a
 * share name without its leading slash.
 */
package mod.sys.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tektools.kernel.Module;
import com.tektools.kernel.trap.TrapProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mod.sys.fa.unix.UnixUtils;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.Test;

/**
 * Two NFS shares of this machine (the mount stand-in stubs/bin/mount must be first on the PATH): one
 * with two subdirectories at level 1, one with none.
 */
public class RemoteShareTest {

    @Test(timeout = 200000)
    public void a6_eachSubdirectoryAtTheLevelScannedAndAShareWithoutOneSendsTheTrap() throws Exception {
        File export = new File(AgentTry.root(), "export");
        new File(export, "s1").mkdirs();
        new File(export, "s2/deep").mkdirs();
        // top.txt sits at the share root, above level 1, so it is counted in neither
        // subdirectory's totals.
        Files.write(new File(export, "top.txt").toPath(), new byte[9]);
        Files.write(new File(export, "s1/f1.txt").toPath(), new byte[3]);
        Files.write(new File(export, "s1/f2.txt").toPath(), new byte[4]);
        Files.write(new File(export, "s2/deep/h.log").toPath(), new byte[5]);
        File flat = new File(AgentTry.root(), "flat");
        flat.mkdirs();
        Files.write(new File(flat, "only.txt").toPath(), new byte[1]);
        // Share names are the paths without their leading slash, so the archive roots are the
        // relative exportName/s1 and exportName/s2.
        String exportName = export.getPath().substring(1);
        String flatName = flat.getPath().substring(1);
        // Filled by the appender with each rendered message logged on TrapProvider's logger; each
        // message is one trap.
        final List traps = new ArrayList();
        Logger.getLogger(TrapProvider.class.getName()).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                traps.add(event.getRenderedMessage());
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        });
        // rs2 gives no deviceid or accessType; rs1's values must show up as remote_device_id and
        // access_type in its archives.
        FileAnalysis fa = AgentTry.start("remote_share=rs1", "rs1.share_ip=127.0.0.1", "rs1.deviceid=5", "rs1.accessType=share",
                "rs1.share_name=" + exportName, "rs1.share_path=/export/data", "rs1.share_level=1", "remote_share=rs2",
                "rs2.share_ip=127.0.0.1", "rs2.share_name=" + flatName, "rs2.share_path=/export/flat", "rs2.share_level=1");
        try {
            String s1 = AgentTry.archiveFor("userfiletype", new File(exportName, "s1"));
            String s2 = AgentTry.archiveFor("userfiletype", new File(exportName, "s2"));
            // s1 holds f1.txt and f2.txt, 3 + 4 = 7 bytes in 2 files; s2 counts deep/h.log, 5
            // bytes, so a subdirectory's scan goes below it.
            assertTrue(s1, s1.contains("bytes=\"7\" count=\"2\" users=\"1\""));
            assertTrue(s2, s2.contains("bytes=\"5\" count=\"1\" users=\"1\""));
            String[] shareAttributes = {"share_path=\"/export/data/s1\"", "base_share_name=\"" + exportName + "\"",
                "share_level=\"1\"", "ip_address=\"127.0.0.1\"", "remote_device_id=\"5\"", "access_type=\"share\""};
            for (int i = 0; i < shareAttributes.length; i++) {
                assertTrue(s1, s1.contains(shareAttributes[i]));
            }
            // Two userfiletype archives, for s1 and s2; the flat share adds none.
            assertEquals(2, AgentTry.archives("userfiletype").size());
            assertEquals(1, traps.size());
            String trap = (String) traps.get(0);
            // The trap must carry the share's ip, its share name and the reason text with the
            // level.
            assertTrue(trap, trap.contains("enterprise=1.3.6.1.4.1.10089.5 specific=33;"));
            assertTrue(trap, trap.contains(".85 (type 4) = 127.0.0.1;"));
            assertTrue(trap, trap.contains(".87 (type 4) = " + flatName + ";"));
            assertTrue(trap, trap.contains(".88 (type 4) = No sub-directories found for this share at level = 1"));
        } finally {
            // The loop body is empty: the condition calls umount for as long as the mount point is
            // still in /proc/mounts and the last umount succeeded, so a share mounted more than
            // once is fully released.
            fa.stopGenericParserModule();
            String nfsMount = new File(Module.getPath(), "nfsmount").getPath();
            while (new String(Files.readAllBytes(new File("/proc/mounts").toPath())).contains(" " + nfsMount + " ")
                    && new ProcessBuilder("umount", nfsMount).start().waitFor() == 0) {
            }
        }
    }

    /** HP-UX unmounts by ip:share; a share name without a leading separator was mounted as /name. */
    @Test
    public void umountByIpAndShareNameWithoutLeadingSeparator() throws Exception {
        // Mounts tmpfs with the source named ip:/share, so /proc/mounts shows that source for the
        // mount point; mounting needs root.
        File point = Files.createTempDirectory("fa_share").toFile();
        String share = point.getPath().substring(1);
        assertEquals(0, new ProcessBuilder("mount", "-t", "tmpfs", "127.0.0.1:/" + share, point.getPath()).start().waitFor());
        try {
            // The share is passed without its leading slash; the assertion checks umount still
            // finds the mount whose source has one.
            UnixUtils.umount("127.0.0.1", share);
            assertFalse(new String(Files.readAllBytes(new File("/proc/mounts").toPath())).contains(" " + point + " "));
        } finally {
            // In finally in case the mount is still there; the exit code of this umount is
            // ignored.
            new ProcessBuilder("umount", point.getPath()).start().waitFor();
        }
    }
}
