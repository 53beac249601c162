package starter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

/** Makes the jars and classes that the tests start from. */
final class Jars {

	/** Writes a jar with the named entries, read from dir, or empty when dir is null. */
	static File jar(final File file, final File dir, final String... names) throws IOException {
		final JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
		for (final String name : names) {
			// Without dir the entries stay empty, which is enough wherever only entry names are
			// read.
			out.putNextEntry(new JarEntry(name));
			if (dir != null) {
				out.write(Files.readAllBytes(new File(dir, name).toPath()));
			}
		}
		out.close();
		return file;
	}

	/** Compiles the source of one class into dir. */
	static File compile(final File dir, final String simpleName, final String source) throws IOException {
		// The file is named after the class, as javac requires for a public class.
		final File java = new File(dir, simpleName + ".java");
		Files.write(java.toPath(), source.getBytes("UTF-8"));
		// This needs a JDK. A plain JRE gives no system compiler here.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), java.getPath()) != 0) {
			throw new IOException("Could not compile " + java);
		}
		return dir;
	}
}
