/*
 * Each test builds a StartParameter over the temporary root and asks isFileMatch or isDirMatch
 * about absolute paths beneath it. Patterns come from the add methods or, in the last test, from a
 * file named by the starter.blackfilelist system property, which must be set before construction.
 * The cases cover black beating white, everything passing when no white pattern is given, "*" and
 * "?" staying inside one segment, and "**" spanning zero or more segments.
 */
package starter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The white and black rules that decide which folders and files the class path walk takes. */
public class StartParameterTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Paths are made absolute under the root, the folder the parameter was built with.
	 */
	private boolean file(final StartParameter parameter, final String relative) {
		return parameter.isFileMatch(new File(this.temp.getRoot(), relative).getAbsolutePath());
	}

	@Test
	public void blackWinsOverWhite() throws Exception {
		final StartParameter parameter = new StartParameter(this.temp.getRoot());
		parameter.addToWhiteFileList("**/*.jar");
		parameter.addToBlackFileList("lib/old*.jar");
		assertTrue(file(parameter, "lib/new.jar"));
		assertFalse(file(parameter, "lib/old-1.jar"));
		// A white pattern exists and does not match a .txt file, so it fails even though no black
		// pattern applies.
		assertFalse(file(parameter, "lib/notes.txt"));
	}

	@Test
	public void withoutWhitePatternAllButBlackPass() throws Exception {
		final StartParameter parameter = new StartParameter(this.temp.getRoot());
		parameter.addToBlackDirList("**/tmp");
		assertTrue(parameter.isDirMatch(new File(this.temp.getRoot(), "lib").getAbsolutePath()));
		// "**" takes the "lib" segment, so lib/tmp is black while lib itself is not.
		assertFalse(parameter.isDirMatch(new File(this.temp.getRoot(), "lib/tmp").getAbsolutePath()));
		assertTrue(file(parameter, "anything.txt"));
	}

	@Test
	public void starStaysInSegmentWhileDoubleStarCrossesThem() throws Exception {
		final StartParameter single = new StartParameter(this.temp.getRoot());
		single.addToWhiteFileList("*.jar");
		single.addToWhiteFileList("lib/?.zip");
		assertTrue(file(single, "a.jar"));
		// "*" stops at "/", so a jar one folder down fails "*.jar"; "?" takes exactly one
		// character, so bb.zip fails.
		assertFalse(file(single, "lib/a.jar"));
		assertTrue(file(single, "lib/b.zip"));
		assertFalse(file(single, "lib/bb.zip"));

		final StartParameter any = new StartParameter(this.temp.getRoot());
		any.addToWhiteFileList("**/*.jar");
		// "**" may take no segment at all, so a jar directly in the root matches.
		assertTrue(file(any, "a.jar"));
		assertTrue(file(any, "lib/x/a.jar"));
	}

	@Test
	public void patternFileActsLikeOption() throws Exception {
		final File list = this.temp.newFile("black.list");
		// The file holds one pattern followed by empty lines; keep.jar must still pass beside
		// them.
		Files.write(list.toPath(), "**/skip.jar\n\n".getBytes("UTF-8"));
		System.setProperty("starter.blackfilelist", list.getAbsolutePath());
		try {
			final StartParameter parameter = new StartParameter(this.temp.getRoot());
			assertFalse(file(parameter, "lib/skip.jar"));
			assertTrue(file(parameter, "lib/keep.jar"));
		} finally {
			// Clearing the property in finally keeps it from reaching StartParameter instances
			// built by later tests.
			System.clearProperty("starter.blackfilelist");
		}
	}
}
