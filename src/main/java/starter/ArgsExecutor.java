/*
 * Parses the launcher's command line from left to right, gathering options into a StartParameter
 * until the first action token, which hands off to ClassStarter, DuplicateFinder, ClassFinder or
 * fork and ends parsing. An option that takes a value steps offset once itself and once more at
 * the shared increment at the loop end. The static verbose flag is read by other classes, so
 * -verbose only affects what runs after it is parsed. At least one argument is expected, since the
 * do-while reads arg[0] before testing the length.
 */
package starter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class ArgsExecutor {

    /**
     * Taken from the directory holding startup.jar on the classpath; -cproot replaces it, and the
     * finders and the StartParameter are given its value at the time.
     */
    private File baseDirOfStartupJar = ClassPathCrawler.findStartUpJar();
    /**
     * Static and public because ClassStarter, ClassPathJarCreator and SkriptCreator read it to
     * decide on extra output and on keeping temporary files.
     */
    public static boolean verbose = false;

    public void execute(String[] arg) throws SecurityException,
            IllegalArgumentException, IOException, ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException {
    	
        int offset = 0;
        StartParameter parameter = new StartParameter(baseDirOfStartupJar);
        
        do {
        	// Two-token option: "-classpath X" stores X, and offset ends up past both tokens.
        	if (arg[offset].equals("-classpath")) {
        		offset++;
        		parameter.setOverrideClassPath(arg[offset]);
        	} else 
            if (arg[offset].equals("-addjar")) {
                offset++;
                parameter.addJar(arg[offset]);
            } else if (arg[offset].equals("!") || arg[offset].equals("execute")) {
                // For "! com.Foo a b" at offset 0, the start class is com.Foo and cutArgs(arg, 2)
                // yields the arguments [a, b].
                parameter.setStartClass(arg[offset+1]);
                parameter.setArguments(cutArgs(arg, offset+2));
                ClassStarter.startClass( parameter );
                // all arguments are consumed
                return;
            } else if (arg[offset].equals("duplicates") || arg[offset].equals("#")) {
            	DuplicateFinder.findDuplicates(baseDirOfStartupJar);
                return;
            } else if (arg[offset].equals("find") || arg[offset].equals("@")) {
            	ClassFinder.findClass(baseDirOfStartupJar, arg[offset+1]);
                return;
            } else if (arg[offset].startsWith("fork")) {
                fork(arg, offset, parameter);
                return;
            } else if (arg[offset].equals("-verbose")) {
        		verbose  = true;
            } else if (arg[offset].startsWith("contex")) {
                parameter.setStartClass("de.ityx.contex.core.commons.ContexStartUp");
                parameter.setArguments(cutArgs(arg, offset));
            	ClassStarter.startContex( parameter );
            	return; /* this is all ! */
            } else if (arg[offset].equals("-blackdir")) {
            	offset++;
                parameter.addToBlackDirList(arg[offset]);
            } else if (arg[offset].equals("-whitedir")) {
            	offset++;
            	parameter.addToWhiteDirList(arg[offset]);
            } else if (arg[offset].equals("-blackfile")) {
            	offset++;
                parameter.addToBlackFileList(arg[offset]);
            } else if (arg[offset].equals("-whitefile")) {
            	offset++;
            	parameter.addToWhiteFileList(arg[offset]);
            } else if (arg[offset].equals("-classes")) {
            	offset++;
            	parameter.addToClasses(arg[offset]);
            } else if (arg[offset].equals("-cproot")) {
            	/* BaseDir changes */
                offset++;
                // The value is tried first as given, then relative to user.dir; if neither is an
                // existing directory the process exits with -1.
                baseDirOfStartupJar = new File(arg[offset]);
                if (baseDirOfStartupJar.exists() && baseDirOfStartupJar.isDirectory()) {
                    System.out.println("Reseting base dir to "+baseDirOfStartupJar.getAbsolutePath());
                } else {
                    baseDirOfStartupJar = new File(System.getProperty("user.dir"), arg[offset]);
                    if (baseDirOfStartupJar.exists() && baseDirOfStartupJar.isDirectory()) {
                        System.out.println("Resetting base dir to "+baseDirOfStartupJar.getAbsolutePath());
                    } else {
                        System.out.println("Could not find root "+baseDirOfStartupJar.getAbsolutePath());
                        System.exit(-1);
                    }
                }
                parameter.setBasedir(baseDirOfStartupJar);
            }
            // Tokens matching no branch fall through to here and are skipped without a message.
            offset++;
        } while (offset<arg.length);
    }

    /** Starts a separate java process, optionally with a debug port ("fork-PORT").
     * @throws InterruptedException 
     * @throws IOException */
    private void fork(String[] arg, int offset, StartParameter parameter) throws IOException, InterruptedException {
        // -1 means no debug port; SkriptCreator adds the debug options only for another value.
        int forkPort = -1;
        
        // fork() is given the index of the fork token; its arguments start after it.
        if (arg[offset].startsWith("fork-")) {
        	if (verbose) System.out.println("FORK: Found debug session!");
            // "fork-8000" splits into [fork, 8000] giving port 8000; "fork-" splits into just
            // [fork], so the port stays -1; a non-numeric part makes parseInt throw
            // NumberFormatException.
            String[] split = arg[offset].split("-");
            if (split.length>1) {
                forkPort = Integer.parseInt(split[1]);
                if (verbose) System.out.println("FORK: PORT for debugging "+forkPort);
            }
        } 
        
        // For [fork-8000, a, b] at offset 0 the child receives [a, b].
        parameter.setArguments(cutArgs(arg, offset+1));
        
		ForkContex.start(forkPort, parameter );
    }

    /** returns the rest of the command line arguments */
    private String[] cutArgs(String[] arg, int offset) {
        // offset equal to arg.length yields an empty array; an offset past the end makes the array
        // size negative and throws.
        String result[] = new String[arg.length-offset];
        System.arraycopy(arg, offset, result, 0, arg.length-offset);
        return result;
    }

}
