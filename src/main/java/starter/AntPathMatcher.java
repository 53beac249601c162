package starter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Matches a path, taken relative to a base directory with "/" as separator, against comma-joined
 * Ant-style patterns: "?" is one character, "*" any characters inside one segment, "**" any number
 * of segments. A matching black pattern gives false; otherwise the path matches when there is no
 * white pattern or one of them matches.
 */
public class AntPathMatcher {

	private final List<String> white;
	private final List<String> black;
	private final String base;

	public AntPathMatcher(final String white, final String black, final File basedir) {
		this.white = split(white);
		this.black = split(black);
		// The trailing separator makes the stripped path start with its first segment rather than
		// with a separator. A path equal to the base without that separator is not stripped.
		this.base = basedir.getAbsolutePath() + File.separator;
	}

	// Blank patterns are ignored.
	private static List<String> split(final String patterns) {
		final List<String> result = new ArrayList<String>();
		if (patterns != null) {
			for (final String pattern : patterns.split(",")) {
				// Patterns are trimmed, so spaces around the commas do no harm.
				if (pattern.trim().length() > 0) {
					result.add(pattern.trim());
				}
			}
		}
		return result;
	}

	public boolean matches(final String absolutePath, final boolean isCaseSensitive) {
		String path = absolutePath;
		// A path outside the base stays absolute. On Unix it then splits with an empty first
		// segment, so only patterns that can take that segment, such as ones starting with "**",
		// match it.
		if (path.startsWith(this.base)) {
			path = path.substring(this.base.length());
		}
		// Patterns are always written with "/", so native separators are turned into "/" first.
		// Without case sensitivity, path and pattern are both lowercased.
		final String[] segments = (isCaseSensitive ? path : path.toLowerCase()).replace(File.separatorChar, '/')
				.split("/");
		if (matchesAny(this.black, segments, isCaseSensitive)) {
			return false;
		}
		return this.white.isEmpty() || matchesAny(this.white, segments, isCaseSensitive);
	}

	private static boolean matchesAny(final List<String> patterns, final String[] segments,
			final boolean isCaseSensitive) {
		for (final String pattern : patterns) {
			if (matchSegments((isCaseSensitive ? pattern : pattern.toLowerCase()).split("/"), 0, segments, 0)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchSegments(final String[] pattern, final int p, final String[] path, final int s) {
		if (p == pattern.length) {
			return s == path.length;
		}
		if (pattern[p].equals("**")) {
			// "**" takes none or more segments
			for (int i = s; i <= path.length; i++) {
				if (matchSegments(pattern, p + 1, path, i)) {
					return true;
				}
			}
			return false;
		}
		return (s < path.length) && matchName(pattern[p], 0, path[s], 0)
				&& matchSegments(pattern, p + 1, path, s + 1);
	}

	private static boolean matchName(final String pattern, final int p, final String name, final int n) {
		if (p == pattern.length()) {
			return n == name.length();
		}
		final char c = pattern.charAt(p);
		if (c == '*') {
			// As with "**", i may reach the end so that "*" can take an empty run.
			for (int i = n; i <= name.length(); i++) {
				if (matchName(pattern, p + 1, name, i)) {
					return true;
				}
			}
			return false;
		}
		return (n < name.length()) && ((c == '?') || (c == name.charAt(n)))
				&& matchName(pattern, p + 1, name, n + 1);
	}
}
