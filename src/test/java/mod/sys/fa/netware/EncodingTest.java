/*
 * Runs Encoding's main in a child JVM twice in one temporary working folder, first with a root to
 * walk and then with -r to report what the walk stored. The report's entry lines are compared with
 * a listing made here by Files.walk.
 */
package mod.sys.fa.netware;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncodingTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** Runs Encoding in a child JVM whose working folder (where files.db goes) is dir. */
	private List<String> run(File dir, String arg) throws Exception {
		// The child uses this JVM's java binary and classpath; stderr is merged into stdout, so
		// any error text lands in out and shows in the exit-code assertion.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), Encoding.class.getName(), arg)
				.directory(dir).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		return out.lines().collect(Collectors.toList());
	}

	/** A relative root is walked whole; -r prints every entry once with its size. */
	@Test
	public void walkThenReportListsWholeTree() throws Exception {
		File dir = m_tmp.getRoot().getCanonicalFile();
		Path tree = dir.toPath().resolve("tree");
		// Two directories share the prefix common_prefix_dir, and an empty directory and a
		// zero-byte file are included; each must still be listed.
		Files.createDirectories(tree.resolve("common_prefix_dir/inner/deepest"));
		Files.createDirectories(tree.resolve("common_prefix_dir_two/empty"));
		Files.write(tree.resolve("top.txt"), new byte[10]);
		Files.write(tree.resolve("common_prefix_dir/inner/deepest/common_prefix_file_a"), new byte[123]);
		Files.write(tree.resolve("common_prefix_dir/inner/deepest/common_prefix_file_b"), new byte[0]);
		Files.write(tree.resolve("common_prefix_dir_two/x"), new byte[4567]);
		TreeSet<String> expected = new TreeSet<String>();
		// skip(1) drops the root, so the expected entries are only those below tree, e.g. its
		// top.txt as the full path plus [10 bytes].
		try (Stream<Path> s = Files.walk(tree).skip(1)) {
			s.forEach(f -> expected.add(f + " [" + f.toFile().length() + " bytes]"));
		}

		run(dir, "tree");
		List<String> report = run(dir, "-r").stream().filter(l -> l.endsWith(" bytes]")).collect(Collectors.toList());

		// The size check catches a line printed twice, which the TreeSet comparison alone would
		// hide.
		assertEquals(expected.size(), report.size());
		assertEquals(expected, new TreeSet<String>(report));
	}

	/** A plain file as root has nothing below it: nothing is stored, nothing beside it is walked. */
	@Test
	public void plainFileRootStoresNothing() throws Exception {
		File dir = m_tmp.getRoot().getCanonicalFile();
		Files.write(dir.toPath().resolve("a.txt"), new byte[5]);
		Files.write(dir.toPath().resolve("b.txt"), new byte[6]);
		run(dir, "a.txt");
		assertEquals(0, run(dir, "-r").stream().filter(l -> l.endsWith(" bytes]")).count());
	}
}
