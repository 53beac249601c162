/*
 * Two static helpers for locating and listing the runtime classpath. findStartUpJar picks the base
 * directory: the first java.class.path entry, or the parent folder of a file entry, that holds
 * startup.jar, else user.dir. readClasspath builds a path-separator-joined string from files under
 * the StartParameter's base directory that pass its directory and file filters, followed by its
 * -classes and then its -addjar entries.
 */
package starter;

import java.io.File;
import java.util.StringTokenizer;

public class ClassPathCrawler {

    
    /** Searches the classpath for a directory containing startup.jar and returns it.
     * Falls back to the user directory.
     */
    public static File findStartUpJar() {
        // A file entry such as lib/startup.jar is checked through its parent directory lib; a
        // directory entry is checked directly.
        String path = System.getProperty("java.class.path");
        StringTokenizer st = new StringTokenizer( path, System.getProperty("path.separator") );
        while (st.hasMoreTokens()) {
            File f = new File(st.nextToken());
            if (f.exists()) {
                if (!f.isDirectory()) {
                    f = f.getAbsoluteFile().getParentFile();
                    if (f==null) f=new File(System.getProperty("user.dir"));
                }
                File c = new File(f, "startup.jar");
                if (c.exists()) return f;
            }
        }
        // No luck
        return new File(System.getProperty("user.dir", System.getProperty("user.home")));
    }

    /** Reads the classpath from the files given.
     * 
     * @param parameter
     */
    public static String readClasspath(StartParameter parameter) {
        // Order in the result: crawled files first, then classes entries, then jars.
        StringBuffer sb = new StringBuffer();
        descendClasspath( sb, parameter, parameter.getBasedir());
        
        for (String classes: parameter.classes()) {
            // descendClasspath already ends each file with a separator, so one is only added when
            // missing, e.g. "a.jar:" plus classes "c" gives "a.jar:c" on a colon-separated system.
            if (sb.length()>0 && sb.charAt(sb.length()-1)!=File.pathSeparatorChar) {
                sb.append(File.pathSeparatorChar);
            }
            sb.append(classes);
        }
        for (String jar: parameter.jars()) {
            if (sb.length()>0 && sb.charAt(sb.length()-1)!=File.pathSeparatorChar) {
            	sb.append(File.pathSeparatorChar);
            }
            sb.append(jar);
        }
        
        return sb.toString();
    }

    /**
     * Files are appended with a trailing separator, so a result holding only crawled files ends
     * with one.
     */
    private static void descendClasspath(StringBuffer sb,
            StartParameter parameter, File dir) {
        // Only directories accepted by isDirMatch are walked; an unreadable one is skipped.
        File l[] = dir.listFiles();
        if (l == null) return;
        for (File f : l) {
            if (f.getName().equals("..") || f.getName().equals(".")) continue; // don't enter some type of directory
            if (f.isDirectory()) {
                if (parameter.isDirMatch( f.getAbsolutePath()) ) {
                    descendClasspath( sb, parameter, f);
                } 
            } else if (parameter.isFileMatch( f.getAbsolutePath())) {
                sb.append( f.getAbsolutePath() );
                sb.append( File.pathSeparatorChar );
            }
        }
    }
}
