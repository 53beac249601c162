/*
 * Reports class files that appear in more than one archive below a base directory, with user.dir
 * used when it is null. descend walks every subdirectory and hands each .jar or .zip to examine,
 * which records the first archive seen for every lowercased .class entry name and prints any later
 * archive holding the same name. The record lives in a static table shared by all calls.
 */
package starter;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class DuplicateFinder {

	public static void findDuplicates(File basedir) throws IOException {
		if (basedir == null) {
			basedir = new File(System.getProperty("user.dir"));
		}
		
		descend(basedir);
	}


	private static void descend(File dir) throws IOException {
		File l[] = dir.listFiles();
		if (l == null) return; // unreadable directory
		for (File f : l) {
			if (f.getName().equals("..") || f.getName().equals(".")) continue; // don't enter some type of directory
			if (f.isDirectory()) {
				descend( f );
			} else if (f.getAbsolutePath().endsWith(".jar") || f.getAbsolutePath().endsWith(".zip")) {
				try {
					examine( f );
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
	}


	private static void examine(File f) throws IOException {
		JarFile jf = new JarFile(f);
		Enumeration<JarEntry> en = jf.entries();
		while (en.hasMoreElements()) {
			JarEntry entry = en.nextElement();
			if (entry.getName().endsWith(".class")) {
				// Names are lowercased, so "a/Foo.class" and "a/foo.class" count as the same
				// class.
				if (firstJarOfEntry.containsKey( entry.getName().toLowerCase() )) {
					String originalJar = firstJarOfEntry.get( entry.getName().toLowerCase() );
					// An entry already recorded for this same jar is no duplicate.
					if (originalJar.equals( f.getAbsolutePath() )) {
						// already loaded!
						continue;
					}
					System.out.println("Duplicated "+entry.getName());
					System.out.println("Original Jar was "+originalJar);
					System.out.println("Current Jar is "+f.getAbsolutePath());
				} else {
					firstJarOfEntry.put(entry.getName().toLowerCase(), f.getAbsolutePath());
				}
			} 
		}
		jf.close();
	}

	/**
	 * Static and never cleared, so a second findDuplicates call compares against entries recorded
	 * by the first.
	 */
	private static Hashtable<String, String> firstJarOfEntry = new Hashtable<String, String>();
}
