/*
 * Starts an embedded Tomcat whose one context builds its class loader as CatalinaLoader, after the
 * starter is given a single classes folder through JarLibLoader.setUrls. The test then asks that
 * loader for a compiled class and a resource from the folder, so both lookups must reach the
 * starter's URLs.
 */
package starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CatalinaLoaderTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void tomcatLoadsWebappThroughStarterUrls() throws Exception {
		final File classes = Jars.compile(this.temp.newFolder("classes"), "Servlet",
				"package web; public class Servlet { }");
		// A plain file beside the class checks resource lookup as well as class loading.
		Files.write(new File(classes, "web.properties").toPath(), "name=web".getBytes("UTF-8"));
		JarLibLoader.setUrls(new URL[] { classes.toURI().toURL() });

		final Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(this.temp.newFolder("tomcat").getPath());
		final Context context = tomcat.addContext("", this.temp.newFolder("docs").getPath());
		final WebappLoader loader = new WebappLoader();
		// Tomcat instantiates the loader class from this name, so CatalinaLoader must be loadable
		// by that name.
		loader.setLoaderClass(CatalinaLoader.class.getName());
		context.setLoader(loader);
		tomcat.start();
		try {
			final ClassLoader webapp = context.getLoader().getClassLoader();
			assertTrue(webapp instanceof CatalinaLoader);
			assertEquals("web.Servlet", webapp.loadClass("web.Servlet").getName());
			assertNotNull(webapp.getResource("web.properties"));
		} finally {
			// Stopping and destroying in finally frees Tomcat even when an assertion fails.
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
