/*
 * Tomcat WebappClassLoader subclass that forwards class and resource lookups to a JarLibLoader
 * built over the URLs given to JarLibLoader.setUrls. The first instance constructed is kept in a
 * static reference, and every override delegates through that first instance, not through this, so
 * all later instances share its loader.
 */
package starter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.catalina.loader.WebappClassLoader;

/** This class is a tunnel around the tomcat class loader: all lookups
 * are delegated to a JarLibLoader.
 */

public class CatalinaLoader extends WebappClassLoader {

	/**
	 * compareAndSet from null means only the first constructed instance is ever stored.
	 */
	static AtomicReference<CatalinaLoader> instance = new AtomicReference<CatalinaLoader>();
	
	
	
	public JarLibLoader getLoader() {
		return loader;
	}

	private final JarLibLoader loader;


	public CatalinaLoader(ClassLoader cl) throws IOException {
		super(cl);
		// JarLibLoader reads its static URL list at construction, so setUrls must run before this
		// constructor to give the loader any URLs.
		this.loader = new JarLibLoader(cl);
		instance.compareAndSet(null, this);
	}

	
	public static CatalinaLoader getInstance() {
		return instance.get();
	}
	
	
	@Override
	public URL findResource(String name) {
		// instance.get() rather than this, so a second CatalinaLoader still resolves through the
		// first one's JarLibLoader.
		return instance.get().loader.findResource(name);
	}

	
	@Override
	public Enumeration<URL> findResources(String name) throws IOException {
		return instance.get().loader.findResources(name);
	}

	@Override
	public URL getResource(String name) {
		return instance.get().loader.getResource(name);
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return instance.get().loader.getResourceAsStream(name);
	}

	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		return instance.get().loader.getResources(name);
	}

	@Override
	public URL[] getURLs() {
		return instance.get().loader.getURLs();
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		// Only the one-argument overload is overridden; the call goes straight to the shared
		// JarLibLoader.
		return instance.get().loader.loadClass(name);
	}
	
}
