/*
 * Holds the launch configuration: base directory, start class, arguments, classes directories,
 * extra jars, and allow and deny pattern lists for directories and for files. The constructor
 * fills the pattern lists and the classes directories from text files named by system properties,
 * one entry per line. Each pair of pattern lists is joined into strings for an AntPathMatcher,
 * which is built on the first match query and then reused. The classpath is either an explicit
 * override or computed by ClassPathCrawler from this object.
 */
package starter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StartParameter {

	private File basedir;
	private String startClass;
	private String[] arguments;
	private final Set<String> blackDirList = new HashSet<String>();
	private final Set<String> whiteDirList = new HashSet<String>();

	private final Set<String> blackFileList = new HashSet<String>();
	private final Set<String> whiteFileList = new HashSet<String>();

	private final List<String> classes = new ArrayList<String>();
	private final List<String> addjars = new ArrayList<String>();

	private AntPathMatcher dirmatcher = null;
	private AntPathMatcher filematcher = null;
	private String classpath;

	public StartParameter(final File baseDirOfStartupJar) throws IOException {
		this.basedir = baseDirOfStartupJar;
		readFile(this.blackDirList, "starter.blackdirlist");
		readFile(this.whiteDirList, "starter.whitedirlist");
		readFile(this.blackFileList, "starter.blackfilelist");
		readFile(this.whiteFileList, "starter.whitefilelist");
		// Lines go into a set first so duplicates collapse; HashSet order means directories are
		// added in no fixed order.
		final Set<String> classesSet = new HashSet<String>();
		readFile(classesSet, "starter.classeslist");
		for (final String dir : classesSet) {
			addToClasses(dir);
		}
	}

	private void readFile(final Set<String> list, final String property)
			throws IOException {
		// A missing property or a nonexistent file is silently skipped, leaving the set unchanged;
		// every line, blank ones included, becomes an entry.
		final String fileName = System.getProperty(property);
		if (fileName == null) {
			return;
		}
		final File file = new File(fileName);
		if (file.exists()) {
			final BufferedReader br = new BufferedReader(new FileReader(file));
			for (;;) {
				final String line = br.readLine();
				if (line == null) {
					break;
				}
				list.add(line);
			}
			br.close();
		}
	}

	public File getBasedir() {
		return this.basedir;
	}

	public void setBasedir(final File basedir) {
		this.basedir = basedir;
	}

	public String getStartClass() {
		return this.startClass;
	}

	public void setStartClass(final String startClass) {
		this.startClass = startClass;
	}

	public String[] getArguments() {
		return this.arguments;
	}

	public void setArguments(final String[] arguments) {
		this.arguments = arguments;
	}

	public void addToBlackDirList(final String pattern) {
		this.blackDirList.add(pattern);
	}

	public void addToWhiteDirList(final String pattern) {
		this.whiteDirList.add(pattern);
	}

	public void addToBlackFileList(final String pattern) {
		this.blackFileList.add(pattern);
	}

	public void addToWhiteFileList(final String pattern) {
		this.whiteFileList.add(pattern);
	}

	/**
	 * Resolves the path as given first, then relative to basedir; an existing directory is added
	 * itself, an existing file adds its parent, e.g. an existing "lib/a.jar" adds the absolute
	 * "lib" directory.
	 */
	public void addToClasses(final String directory) {
		File check = new File(directory);
		if (check.exists() && check.isDirectory()) {
			this.classes.add(check.getAbsolutePath());
		} else if (check.exists()) {
			this.classes.add(check.getAbsoluteFile().getParentFile().getAbsolutePath());
		} else {
			check = new File(this.basedir, directory);
			if (check.exists() && check.isDirectory()) {
				this.classes.add(check.getAbsolutePath());
			} else if (check.exists()) {
				this.classes.add(check.getParentFile().getAbsolutePath());
			} else {
				System.out.println("Couldn't find classes directory "
						+ directory);
				System.out.println("Directory was not added!");
			}
		}
	}

	// Joins the patterns into one comma-separated string, or null if there are none.
	private String compile(final Set<String> set) {
		if ((set == null) || (set.size() == 0)) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		for (final String s : set) {
			sb.append(s);
			// A pattern already ending in a comma gets none added, e.g. {"a", "b,"} builds "a,b,"
			// and the deletion below yields "a,b".
			if (!s.trim().endsWith(",")) {
				sb.append(",");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	public boolean isDirMatch(final String absolutePath) {
		// The matcher is built from the lists as they stand at the first call, so patterns added
		// afterwards do not affect it.
		if (this.dirmatcher == null) {
			final String compiledBlack = compile(this.blackDirList);
			final String compiledWhite = compile(this.whiteDirList);
			this.dirmatcher = new AntPathMatcher(compiledWhite, compiledBlack,
					this.basedir);
		}
		return this.dirmatcher.matches(absolutePath, true);
	}

	public boolean isFileMatch(final String fileName) {
		if (this.filematcher == null) {
			final String compiledBlack = compile(this.blackFileList);
			final String compiledWhite = compile(this.whiteFileList);
			this.filematcher = new AntPathMatcher(compiledWhite, compiledBlack,
					this.basedir);
		}
		return this.filematcher.matches(fileName, true);
	}

	public void setOverrideClassPath(final String classPath) {
		// Also replaces the JVM's java.class.path property, not just the value getClassPath
		// returns.
		System.setProperty("java.class.path", classPath);
		this.classpath = classPath;
	}

	public String getClassPath() {
		if (this.classpath != null) {
			return this.classpath;
		}
		// Without an override, the classpath is recomputed on every call rather than cached.
		return ClassPathCrawler.readClasspath(this);
	}

	/**
	 * Returns the backing list itself, in the order directories were added.
	 */
	public Iterable<String> classes() {
		return this.classes;
	}

	/**
	 * Unlike addToClasses, the fallback resolves against user.dir rather than basedir, and only
	 * non-directory paths are accepted.
	 */
	public void addJar(final String jarpath) {
		File check = new File(jarpath);
		if (check.exists() && !check.isDirectory()) {
			this.addjars.add(check.getAbsolutePath());
		} else {
			check = new File(System.getProperty("user.dir"), jarpath);
			if (check.exists() && !check.isDirectory()) {
				this.addjars.add(check.getAbsolutePath());
			} else {
				System.out.println("Skipping! Couldn't find jar at " + jarpath);
			}
		}
	}

	public Iterable<String> jars() {
		return this.addjars;
	}

}
