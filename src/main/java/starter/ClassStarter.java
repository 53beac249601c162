/*
 * Loads and runs a program's main method on a classpath assembled from the StartParameter.
 * startClass gathers URLs from the filtered base-directory crawl, the classes entries and the
 * jars, hands them to JarLibLoader.setUrls, and loads the start class in a new URLClassLoader
 * whose parent is this class's loader. Every entry is also appended to java.class.path and, unless
 * starter.dont.patch is set, added to the system class loader. startContex runs startClass and
 * then turns the class's getErrorCode result into the process exit status.
 */
package starter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class ClassStarter {

	public static void startContex( StartParameter parameter ) throws IOException, ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> obj = startClass(parameter);
        if (obj==null) {
        	return;
        }
        
        // Invoked with the Class object as receiver, which reflection ignores only when
        // getErrorCode is static.
        Method m = obj.getMethod("getErrorCode");
        Object ret = m.invoke(obj);
        // Integer 0 prints "ok."; any other Integer exits with that code; a null or non-Integer
        // result prints "ok." with the value and its type name, "xxx" for null.
        if (ret!=null && ret instanceof Integer) {
        	if (((Integer)ret).intValue()!=0) {
        		System.out.println("Exiting with code "+ret);
        		System.exit(((Integer)ret).intValue());
        	} else {
        		 System.out.println("ok.");
        	}
        	
        } else {
            System.out.println("ok. "+ret+" / "+(ret!=null?ret.getClass().getName():"xxx"));
       }
   }

	/** Starts a class using the given parameter. 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException */
	public static Class<?> startClass(StartParameter parameter) throws IOException,
			ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		
		List<URL> urls = new ArrayList<URL>();
		readClasspath( urls, parameter );
		
		URL result[] = new URL[urls.size()];
		int offset = 0;
		for (URL u : urls) {
			result[offset++] = u;
		}
		
		// Published before the start class loads, so a CatalinaLoader built while main runs sees
		// these URLs.
		JarLibLoader.setUrls(result);
		
		// initialize=true runs the class's static initializers here, before main is looked up.
		Class<?> obj = Class.forName(parameter.getStartClass(), true,
                new URLClassLoader(result,ClassStarter.class.getClassLoader()));
        
        // getMethod finds only a public main(String[]); a missing one throws
        // NoSuchMethodException.
        Method m = obj.getMethod("main", 
                new Class[] {String[].class});

        if (m!=null) {
            // The String[] is wrapped in an Object[] so invoke passes it as main's one argument
            // instead of spreading it.
            m.invoke(null, new Object[] { parameter.getArguments() });
        }
        
        return obj;
	}
	
	
	/** Reads the classpath from the files given.
     * 
     * @param parameter
     */
    private static void readClasspath(List<URL> urls, StartParameter parameter) {
        // Same order as ClassPathCrawler.readClasspath: crawl, then classes, then jars.
        descendClasspath( urls, parameter, parameter.getBasedir());
        
        for (String classes: parameter.classes()) {
        	addClasspathEntry(urls, new File(classes));
        }
        for (String jar: parameter.jars()) {
        	addClasspathEntry(urls, new File(jar));
        }
    }

    private static void descendClasspath(List<URL> urls,
            StartParameter parameter, File dir) {
        File l[] = dir.listFiles();
        // In verbose mode each rejected directory and file is printed, so filter settings can be
        // checked.
        if (l == null) return; // unreadable directory
        for (File f : l) {
            if (f.getName().equals("..") || f.getName().equals(".")) continue; // don't enter some type of directory
            if (f.isDirectory()) {
                if (parameter.isDirMatch( f.getAbsolutePath()) ) {
                    descendClasspath( urls, parameter, f);
                } else {
                    if (ArgsExecutor.verbose) System.out.println("Removed path "+f.getAbsolutePath());
                }
            } else if (parameter.isFileMatch( f.getAbsolutePath())) {
            	addClasspathEntry(urls, f);
            } else {
            	if (ArgsExecutor.verbose) System.out.println("Removed file "+f.getAbsolutePath());
            }
        }
    }

	/**
	 * Adds f to the list, to java.class.path, and unless starter.dont.patch is set to the system
	 * class loader; a failure there is printed and the entry stays in the list.
	 */
	private static void addClasspathEntry(List<URL> urls, File f) {
		try {
			// Made absolute first, so the URL does not depend on the working directory at lookup
			// time.
			URL url = f.getAbsoluteFile().toURI().toURL();
			urls.add( url );
			// java.class.path is extended too, so code that reads the property, such as
			// ClassPathCrawler, sees the added entry.
			String cp = System.getProperty("java.class.path");
            cp = cp + System.getProperty("path.separator");
            cp = cp + f.getAbsolutePath();
            if (Boolean.getBoolean("starter.show_jars") || ArgsExecutor.verbose) System.out.println("Added classpath entry: "+f.getAbsolutePath());
			System.setProperty("java.class.path", cp);
			if (!Boolean.getBoolean("starter.dont.patch")) {
				addToSystemClassLoader(url);
			}
		} catch (Exception ex) {
			System.out.println("Could not add "+f);
			ex.printStackTrace();
		}
	}

	private static void addToSystemClassLoader(URL url) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// The cast throws ClassCastException when the system loader is not a URLClassLoader;
		// addClasspathEntry catches it and prints it.
		URLClassLoader cloader = (URLClassLoader)ClassLoader.getSystemClassLoader();
		
		// addURL is protected in URLClassLoader, hence getDeclaredMethod followed by
		// setAccessible.
		Method method = URLClassLoader.class.getDeclaredMethod( "addURL", new Class[] { URL.class } );
		method.setAccessible(true);
		method.invoke(cloader, new Object[]{url});
	}
}
