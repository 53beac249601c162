/*
 * Builds a class-path jar for one entry whose name grows a character at a time and reads its
 * manifest back, checking that the Class-Path value survives intact at every length.
 */
package starter;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassPathJarCreatorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Where the manifest's line breaks fall depends on the length of the class path. */
	@Test
	public void manifestHoldsClassPathOfEveryLength() throws Exception {
		String name = "";
		// Manifest lines are capped at 72 bytes, so 70 lengths move the wrap point through the
		// path.
		for (int i = 0; i < 70; i++) {
			name += "a";
			final File entry = this.temp.newFile(name + ".jar");
			final JarFile jar = new JarFile(ClassPathJarCreator.createClassPathJar(entry.getAbsolutePath()));
			try {
				final String classPath = jar.getManifest().getMainAttributes().getValue("Class-Path");
				// getValue rejoins continuation lines; the value must end with the full path
				// followed by one space.
				assertTrue(classPath, classPath.endsWith(entry.getAbsolutePath() + " "));
			} finally {
				jar.close();
			}
		}
	}
}
