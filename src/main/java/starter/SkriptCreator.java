package starter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class SkriptCreator {

    /** Creates file content for the java start call based on the extra parameters provided
     * 
     * @param debugPort
     * @param parameter 
     * @return
     * @throws IOException
     * 
     */
    public static String createSkript (int debugPort, StartParameter parameter) throws IOException {
    	
        File binary = findJavaExecutable();
        StringBuffer sb = new StringBuffer();
        
        if (isLinuxSystem()) {
        	sb.append("#!/bin/sh\n");	
        }
        sb.append("\""+binary.getAbsolutePath()+"\" ");

        Properties prop = System.getProperties();
        for (Object key : prop.keySet()) {
        	if (isIgnored(key.toString()) && !inWhiteList( key.toString() )) continue;
        	// Each property is quoted whole; values containing quotes are not escaped.
        	sb.append("\"-D"+key.toString()+"="+prop.getProperty(key.toString())+"\" ");
        }
        loadExtraEngineParameter( sb );

        if (debugPort!=-1) {
            // Attaches a socket debugger on debugPort without suspending startup.
            sb.append(" -Xdebug -Xnoagent -Xrunjdwp:transport=dt_socket,address="+debugPort+",server=y,suspend=n " );
        }
        
        sb.append ( " -classpath ");
        File cpjar = ClassPathJarCreator.createClassPathJar( parameter.getClassPath() );
        // es wird nur ein Classpathjar bentuzt
        sb.append("\""+cpjar.getAbsolutePath()+"\" ");
                
        sb.append( parameter.getStartClass()+" contex ");
        
        // Each argument is quoted so that it reaches the child as one argument: for sh in single
        // quotes, a quote itself written as '\'', for cmd in double quotes.
        for (int i=0;i<parameter.getArguments().length;i++) {
            String argument = parameter.getArguments()[i];
            sb.append( isWindowsSystem() ? "\""+argument+"\"" : "'"+argument.replace("'", "'\\''")+"'" );
            sb.append(" ");
        }
        
        if (ArgsExecutor.verbose) System.out.println(sb.toString());
        
        return sb.toString();
    }

	private static File findJavaExecutable() throws IOException {
		String javaHome = System.getProperty("java.home");
        File binDir = new File(javaHome, "bin");
        // Prefers javaw, then javaw.exe, then java; none found fails with IOException.
        File binary = new File(binDir, "javaw");
        if (!binary.exists()) {
            binary = new File(binDir, "javaw.exe");
            if (!binary.exists()) {
                binary = new File(binDir, "java");
                if (!binary.exists()) {
                    throw new IOException("Could not find jvm");
                }
            }
        }
		return binary;
	}

	/**
	 * Reads starter.extraparameterfile, else contexserver.properties in user.home; each
	 * non-comment line is appended verbatim as JVM options.
	 */
	private static void loadExtraEngineParameter(StringBuffer sb) throws FileNotFoundException, IOException {
		String pfile = System.getProperty("starter.extraparameterfile");
		File extraEngineParameterFile = null;
		if (pfile!=null) {
			extraEngineParameterFile = new File( pfile );
		} else {
			extraEngineParameterFile = new File(System.getProperty("user.home"), "contexserver.properties");
		}
			
        if (extraEngineParameterFile.exists()) {
            BufferedReader br = new BufferedReader(new FileReader(extraEngineParameterFile));
            while (true) {
                String line = br.readLine();
                if (line==null) break;
                if (line.trim().startsWith("#")) continue;
                sb.append(line);
                sb.append(" ");
            }
            br.close();
        }
	}

    /** list of properties that should be added even though their prefix is ignored.
     */
    static String whitelist[] = {
        "user.home",
        "java.rmi.server.hostname",
        "java.library.path",
        "java.net.preferIPv4Stack"
    };

    
    
    
    private static boolean inWhiteList(String string) {
        for (String white: whitelist) {
            if (white.equals(string)) return true;
        }
        return false;
    }

    static boolean isWindowsSystem() 
    {
      // OS as 'windows'
      String osName = System.getProperty("os.name" ).toLowerCase();
      return (osName.indexOf("windows") >= 0); 
    }
    
    static boolean isLinuxSystem() 
    {
      // OS as 'linux'
      String osName = System.getProperty("os.name" ).toLowerCase();
      return (osName.indexOf("linux") >= 0); 
    }

    
    /** creates a temporary skript file and starts it.
     * @return the process to this start 
     * 
     * @throws IOException if the temporary skript file could not be written to disk.
     * @param parameter 
     */
    public static Process executeSkript(int debugPort, StartParameter parameter) throws IOException {
        // Same ".cmd" temp file on all systems; non-Windows runs it through sh.
        File shellskript = File.createTempFile("exec", ".cmd");
        if (!ArgsExecutor.verbose) {
        	shellskript.deleteOnExit();
        } else {
        	System.out.println("ATTENTION: Shellscript won't be deleted in verbose mode!");
        }

        String skript = createSkript(debugPort, parameter);
        BufferedWriter bw = new BufferedWriter(new FileWriter(shellskript));
        bw.write(skript);
        bw.newLine();
        bw.close();
        if (ArgsExecutor.verbose) System.out.println("Shellscript is written to "+shellskript.getAbsolutePath());
        
        Process p = null;
        if (isWindowsSystem()) {
            p = Runtime.getRuntime().exec(new String[] {"cmd", "/c", shellskript.getAbsolutePath()});
        } else {
        	p = Runtime.getRuntime().exec(new String[] {"sh", shellskript.getAbsolutePath()});
        }
        
        System.out.println("Running");
        return p;
    }

    // list of properties already defined in the parent shell
    static String prefixes[] = new String[] {
    	"java.", "sun.", "user.", "line.", "path.", "file.", "os.", "awt." 
    };
        
    
	private static boolean isIgnored(String key) {
		for (String prefix : prefixes) {
			if (key.startsWith( prefix )) {
				return true;
			}
		}
		return false;
	}
    
}
