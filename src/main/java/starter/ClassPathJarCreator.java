package starter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ClassPathJarCreator {

	/** creates a new jar file that contains the given classpath as Header entry 
	 * @throws IOException */
	public static final File createClassPathJar( String classpath) throws IOException {
		String split[] = classpath.split(File.pathSeparator);
		StringBuilder newclasspath = new StringBuilder();
		newclasspath.append("Class-Path: ");
		// enter the jar files for the runtime
		for (String key : split) {
			File cpentry = new File(key);
			// Entries that do not exist are dropped silently.
			if (cpentry.exists()) {
				if (isLinuxSystem()) {
					newclasspath.append("file:");
				} else {
					// Non-Linux paths get a leading separator, e.g. "C:\x.jar" becomes
					// "\C:\x.jar".
					newclasspath.append(File.separator);
				}
		        check(cpentry.getAbsolutePath());
		        newclasspath.append(cpentry.getAbsolutePath());
				// A Class-Path entry without a trailing slash is taken for a jar.
				if (cpentry.isDirectory()) newclasspath.append("/");
				newclasspath.append(" ");
			}
		}
		// Line end after the header plus a blank line; the manifest needs a terminating line for
		// the last header.
		newclasspath.append("\n");
		newclasspath.append("\n");
		newclasspath.append("\n");
        String newcp = lineBreak(newclasspath.toString());
        if (ArgsExecutor.verbose) System.out.println(newcp);
		// Kept after exit in verbose mode so it can be inspected.
		File f = File.createTempFile("classpath", ".jar");
		if (!ArgsExecutor.verbose) {
			f.deleteOnExit();
		} else {
			System.out.println("ATTENTION: Classpath jar won't be deleted in verbose mode!");
		}
		
		if (ArgsExecutor.verbose) System.out.println(f.getAbsolutePath());
		FileOutputStream fstream = new FileOutputStream(f);
		ZipOutputStream stream = new ZipOutputStream(fstream);
		ZipEntry entry = new ZipEntry("META-INF/MANIFEST.MF");
		stream.putNextEntry(entry);
		stream.write("Manifest-Version: 1.0\n".getBytes());
		stream.write(newcp.getBytes());
		stream.flush();
		stream.close();
		return f;
	}
	
    /** in verbose mode, reports paths containing unusual characters */
    private static void check(String absolutePath) {
        if (!ArgsExecutor.verbose) return;
        for (int i=0;i<absolutePath.length();i++) {
            char c = absolutePath.charAt(i);
            if (Character.isLetterOrDigit(c) || c=='.' || c==',' || c=='/' || c=='\\' || c=='-' || c=='_' || c==':') continue;
            System.out.println("Problems with char "+c);
            System.out.println("ATTENTION: File is not welformed "+absolutePath);
            return;
        }
    }

    /** breaks lines at 70 characters */
    private static String lineBreak(String string) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i < string.length() ; i++) {
            // Manifest lines are limited in length; continuation lines start with a space, e.g.
            // index 70 starts "\n " before that character. A line end gets no break before it,
            // which would put a continuation line after the manifest's closing blank line.
            if (i>0 && i%70 == 0 && string.charAt(i) != '\n') {
                sb.append("\n ");
            }
            sb.append(string.charAt(i));
        }
        return sb.toString();
    }


	
	static boolean isLinuxSystem() 
    {
      // OS as 'linux'
      String osName = System.getProperty("os.name" ).toLowerCase();
      return (osName.indexOf("linux") >= 0); 
    }
	
	
	
}
