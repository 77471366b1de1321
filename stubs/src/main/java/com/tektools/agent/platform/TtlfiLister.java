// Stand-in for ttlfi, the Windows file lister the module runs on Windows (parser definition
// "ttlfi"): walks -dir=<path> and prints one tab-separated line for each directory and file, in the
// form the "ttlfi" parser definition reads:
//   D <dir path>
//   F <path> <DOMAIN\owner> <size> <atime> <mtime> <created> <compress status> <compress size> <archive status>
// Times in seconds. -noanalyzeowner leaves the owner empty, -showsizeondisk gives the size the file
// takes on disk (whole blocks of its file store), -usebackupoperatorprivilege is accepted (this
// process reads what its user may read). This file system keeps no compress or archive flag: both
// are N/A, the compressed size is the size.
package com.tektools.agent.platform;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

public class TtlfiLister {

    public static void main(String[] args) throws IOException {
        String dir = null;
        boolean analyzeOwner = true;
        boolean sizeOnDisk = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-dir=")) {
                dir = args[i].substring("-dir=".length());
            } else if (args[i].equals("-noanalyzeowner")) {
                analyzeOwner = false;
            } else if (args[i].equals("-showsizeondisk")) {
                sizeOnDisk = true;
            } else if (!args[i].equals("-usebackupoperatorprivilege")) {
                System.err.println("ttlfi: unknown option " + args[i]);
                System.exit(2);
            }
        }
        if (dir == null) {
            System.err.println("usage: ttlfi -dir=<path> [-noanalyzeowner] [-usebackupoperatorprivilege] [-showsizeondisk]");
            System.exit(2);
        }
        Writer out = new BufferedWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8));
        list(dir, analyzeOwner, sizeOnDisk, out);
        out.flush();
    }

    /** Paths are printed under dir as given: a share path //server/share keeps its form. */
    static void list(final String dir, final boolean analyzeOwner, final boolean sizeOnDisk, final Writer out) throws IOException {
        final String domain = domain();
        final Path root = Paths.get(dir);
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            private String name(Path p) {
                String rel = root.relativize(p).toString();
                return rel.isEmpty() ? dir : dir.endsWith(File.separator) ? dir + rel : dir + File.separator + rel;
            }

            public FileVisitResult preVisitDirectory(Path p, BasicFileAttributes attrs) throws IOException {
                out.write("D\t" + name(p) + "\n");
                return FileVisitResult.CONTINUE;
            }

            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                long size = attrs.size();
                long onDisk = size;
                long block = Files.getFileStore(file).getBlockSize();
                if (block > 0) {
                    onDisk = (size + block - 1) / block * block;
                }
                String owner = analyzeOwner ? domain + "\\" + Files.getOwner(file, LinkOption.NOFOLLOW_LINKS).getName() : "";
                out.write("F\t" + name(file) + "\t" + owner + "\t" + (sizeOnDisk ? onDisk : size) + "\t" + seconds(attrs.lastAccessTime())
                        + "\t" + seconds(attrs.lastModifiedTime()) + "\t" + seconds(attrs.creationTime()) + "\tN/A\t" + size + "\tN/A\n");
                return FileVisitResult.CONTINUE;
            }

            public FileVisitResult visitFileFailed(Path file, IOException e) {
                System.err.println("ttlfi: " + file + ": " + e.getMessage());
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static long seconds(FileTime time) {
        return Math.floorDiv(time.toMillis(), 1000L);
    }

    /** Local accounts are named <MACHINE>\<user>. */
    private static String domain() {
        try {
            return InetAddress.getLocalHost().getHostName().toUpperCase();
        } catch (IOException e) {
            return "LOCALHOST";
        }
    }
}
