/*
 * Drives StartUp.main in the same JVM and checks what it printed, with run swapping System.out for
 * a buffer around each call. Each test lays out jars in a temporary folder through Jars and passes
 * that folder as -cproot, then checks the find and "@", duplicates and "#", and execute and "!"
 * command lines. The java.class.path property is captured per test instance and put back after
 * every test, so a command that changes it cannot leak into the next test.
 */
package starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArgsExecutorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * JUnit creates a fresh instance for each test method, so this holds the value from before
	 * that test ran.
	 */
	private final String classPath = System.getProperty("java.class.path");

	@After
	public void restoreClassPath() {
		System.setProperty("java.class.path", this.classPath);
	}

	/** Runs the command line as StartUp does and returns what it printed. */
	private String run(final String... args) throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer, so printed.toString() sees the full
		// output.
		System.setOut(new PrintStream(printed, true));
		try {
			StartUp.main(args);
		} finally {
			// Restoring in finally keeps later tests from printing into this buffer when main
			// throws.
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void findNamesJarAndClassInAnyCase() throws Exception {
		final File root = this.temp.getRoot();
		final File jar = Jars.jar(new File(this.temp.newFolder("lib"), "shop.jar"), null, "shop/Widget.class");

		// The search name is lower-case apart from one letter yet still finds shop/Widget.class;
		// the report echoes the name as typed, the jar's absolute path and the dotted class name.
		assertTrue(run("-cproot", root.getPath(), "find", "wIDGET").contains(
				">>>>>>>>>>>> FOUND wIDGET in " + jar.getAbsolutePath() + " as shop.Widget"));
		assertFalse(run("-cproot", root.getPath(), "@", "Gadget").contains("FOUND"));
	}

	@Test
	public void duplicatesNamesBothJars() throws Exception {
		final File root = this.temp.getRoot();
		// A null dir gives empty entries; only entry names matter for find and duplicates.
		final File first = Jars.jar(this.temp.newFile("first.jar"), null, "dup/Same.class", "dup/First.class");
		final File second = Jars.jar(this.temp.newFile("second.jar"), null, "dup/Same.class");

		final String printed = run("-cproot", root.getPath(), "duplicates");
		assertTrue(printed.contains("Duplicated dup/Same.class"));
		assertTrue(printed.contains(first.getAbsolutePath()));
		assertTrue(printed.contains(second.getAbsolutePath()));
		// dup/First.class stands in one jar only, so it must not be listed as duplicated.
		assertFalse(printed.contains("dup/First.class"));
	}

	@Test
	public void duplicatesReportsNoneWhenEachClassStandsOnce() throws Exception {
		Jars.jar(this.temp.newFile("a.jar"), null, "single/A.class");
		Jars.jar(this.temp.newFile("b.jar"), null, "single/B.class");

		assertFalse(run("-cproot", this.temp.getRoot().getPath(), "#").contains("Duplicated"));
	}

	@Test
	public void executeRunsClassFromJarUnderCproot() throws Exception {
		// The class stores its arguments in the "recorded" property, so the test can read them
		// after main returns in this JVM.
		final File classes = Jars.compile(this.temp.newFolder("src"), "Recorder", "package rec; public class Recorder {"
				+ " public static void main(String[] args) { System.setProperty(\"recorded\", java.util.Arrays.toString(args)); } }");
		final File root = this.temp.newFolder("root");
		Jars.jar(new File(root, "rec.jar"), classes, "rec/Recorder.class");

		run("-cproot", root.getPath(), "execute", "rec.Recorder", "a", "b");
		assertEquals("[a, b]", System.getProperty("recorded"));

		// Where the system class loader takes no entries, the start class still gets them.
		System.clearProperty("starter.dont.patch");
		try {
			run("-cproot", root.getPath(), "execute", "rec.Recorder", "c");
		} finally {
			System.setProperty("starter.dont.patch", "true");
		}
		assertEquals("[c]", System.getProperty("recorded"));
	}

	@Test
	public void classPathOfStartClassTakesFolderOfFileAndLeavesOutMissingClassesAndBlackFiles() throws Exception {
		final File root = this.temp.newFolder("root");
		final File kept = Jars.jar(new File(root, "kept.jar"), null, "k/K.class");
		final File black = Jars.jar(new File(root, "black.jar"), null, "b/B.class");

		// Both -classes entries are meant to be dropped or replaced: nosuchdir does not exist and
		// pom.xml is a file, not a folder.
		final String printed = run("-cproot", root.getPath(), "-classes", "nosuchdir", "-classes", "pom.xml",
				"-blackfile", "**/black.jar", "!", "starter.Test", "x");
		// \R splits on any line break, so the check holds on both Unix and Windows endings.
		final String[] lines = printed.trim().split("\\R");
		final String startedWith = lines[lines.length - 1];
		assertEquals("x", lines[lines.length - 2]);
		assertTrue(startedWith.contains(kept.getAbsolutePath()));
		assertFalse(startedWith.contains(black.getAbsolutePath()));
		assertFalse(startedWith.contains("nosuchdir"));
		// The relative pom.xml resolves against the working directory, so its folder, user.dir, is
		// expected last on the class path.
		assertTrue(startedWith.endsWith(File.pathSeparator + System.getProperty("user.dir")));
	}
}
