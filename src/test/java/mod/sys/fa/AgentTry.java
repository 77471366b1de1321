package mod.sys.fa;

import com.tektools.kernel.Module;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mod.adm.rules.Rules;
import mod.sys.strg.Storage;

/**
 * Starts the module as the agent host does, its cycle due at the next minute, with the storage
 * module's file systems all excluded; a tree made for the test; the module's archives.
 */
class AgentTry {

    static final long DAY_MS = 24L * 3600 * 1000;

    static File s_Root;

    static File root() throws Exception {
        if (s_Root == null) {
            s_Root = Files.createTempDirectory("fa_try").toFile();
        }
        return s_Root;
    }

    static FileAnalysis start(String... configLines) throws Exception {
        System.setProperty(Module.MODULES_ROOT_PROPERTY, new File(root(), "modules").getPath());
        if (Calendar.getInstance().get(Calendar.SECOND) > 55) {
            Thread.sleep(6000);
        }
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MINUTE, 1);
        List<String> lines = new ArrayList<>(Arrays.asList(configLines));
        lines.add("faStartHour=" + next.get(Calendar.HOUR_OF_DAY));
        lines.add("faStartMin=" + next.get(Calendar.MINUTE));
        lines.add("excludeVol=" + String.join("|", new Storage().REMOTE_getFileSystemIDs()));
        File cfg = new File(root(), "fa.cfg");
        Files.write(cfg.toPath(), lines);
        Module.getPersistorProvider();
        Module.loadConfiguration(cfg);
        Module.registerModule("mod.sys.strg.Storage", new Storage());
        Module.registerModule("mod.adm.rules.Rules", new Rules());
        FileAnalysis fa = new FileAnalysis();
        fa.startGenericParserModule();
        return fa;
    }

    /** a.txt 1000 B 10 days old, b.log 2500 B 100 d, sub/c.txt 3000 B 40 d, sub/d.TXT 700 B 400 d, sub/a_link.txt (hard link of a.txt), empty/. */
    static File tree() throws Exception {
        File tree = new File(root(), "tree");
        new File(tree, "empty").mkdirs();
        new File(tree, "sub").mkdirs();
        file(tree, "a.txt", 1000, 10);
        file(tree, "b.log", 2500, 100);
        file(tree, "sub/c.txt", 3000, 40);
        file(tree, "sub/d.TXT", 700, 400);
        Files.createLink(new File(tree, "sub/a_link.txt").toPath(), new File(tree, "a.txt").toPath());
        return tree;
    }

    private static void file(File dir, String name, int size, int ageDays) throws Exception {
        Path p = Files.write(new File(dir, name).toPath(), new byte[size]);
        FileTime t = FileTime.fromMillis(System.currentTimeMillis() - ageDays * DAY_MS);
        Files.getFileAttributeView(p, BasicFileAttributeView.class).setTimes(t, t, null);
    }

    static String script(String name, String text) throws Exception {
        File f = new File(root(), name);
        Files.write(f.toPath(), ("#!/bin/sh\n" + text + "\n").getBytes(StandardCharsets.UTF_8));
        f.setExecutable(true);
        return f.getAbsolutePath();
    }

    /** The texts of the outbox archives whose name starts with prefix. */
    static List<String> archives(String prefix) throws Exception {
        List<String> texts = new ArrayList<>();
        File[] files = new File(Module.getPath(), "outbox").listFiles((d, n) -> n.startsWith(prefix));
        Arrays.sort(files);
        for (File f : files) {
            texts.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return texts;
    }

    /** The archive of that kind written for the file system at path, waiting up to 150 s for it. */
    static String archiveFor(String prefix, File path) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (String text : archives(prefix)) {
                if (text.contains("root_dir_name=\"" + path.getPath() + "\"")) {
                    return text;
                }
            }
            Thread.sleep(500);
        }
        throw new AssertionError("no " + prefix + " archive for " + path);
    }
}
