/*
 * Searches a directory tree for .jar and .zip archives and prints every class entry whose dotted
 * name contains the searched text, ignoring case. descend walks all subdirectories with no
 * filtering and passes each archive to find, which converts entry paths to class names before
 * comparing. A null base directory falls back to user.dir.
 */
package starter;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassFinder {

	public static void findClass(File basedir, String classname) throws IOException {
		if (basedir == null) {
			basedir = new File(System.getProperty("user.dir"));
		}
		
		descend(basedir, classname);
	}


	private static void descend(File dir, String classname) throws IOException {
		// listFiles returns null for unreadable or non-directory paths, which are skipped.
		File l[] = dir.listFiles();
		if (l == null) return;
		for (File f : l) {
			if (f.getName().equals("..") || f.getName().equals(".")) continue; // don't enter some type of directory
			if (f.isDirectory()) {
				descend( f, classname );
			} else if (f.getAbsolutePath().endsWith(".jar") || f.getAbsolutePath().endsWith(".zip") 
					) {
				find( f, classname );
			}
		}
	}


	/**
	 * For entry "com/x/Foo.class", cutting the six characters of ".class" and replacing slashes
	 * gives "com.x.Foo", which matches the search "foo".
	 */
	private static void find(File f, String findclass) throws IOException {
		JarFile jf = new JarFile(f);
		Enumeration<JarEntry> en = jf.entries();
		while (en.hasMoreElements()) {
			JarEntry entry = en.nextElement();
			if (entry.getName().endsWith(".class")) {
				String name = entry.getName();
				String found = name.substring(0, name.length() - 6);
				if (found.startsWith("/")) {
					found = found.substring(1);
				}
				found = found.replace("/", ".");
				// A substring test, so searching "Foo" also reports "com.x.FooBar".
				if (found.toLowerCase().contains(findclass.toLowerCase())) {
					System.out.println(">>>>>>>>>>>> FOUND "+findclass+" in "+f.getAbsolutePath()
							+" as "+found);
				}
			} 
		}
		jf.close();
	}
}
