/*
 * URLClassLoader that takes its URL list from a static field set by setUrls, reading it when
 * constructed.
 */
package starter;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

public class JarLibLoader extends URLClassLoader {

	
	 private static URL[] urls;
	
	
	
	public JarLibLoader() throws IOException {
		this(JarLibLoader.class.getClassLoader());
	}
	
	public JarLibLoader(ClassLoader parent) throws IOException {
		super(urls, parent);
	}
	
	

	public static void setUrls(URL[] urls) {
		JarLibLoader.urls = urls;
	}

}
