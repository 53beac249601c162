package starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** contex and fork end the JVM, so each runs the packaged startup.jar as a process of its own. */
public class StartUpIT {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private String printed;

	@Before
	public void layOutRoot() throws Exception {
		for (final String jar : new String[] { "startup.jar", "contex-standin.jar" }) {
			// Both jars must already exist in target before these tests run.
			Files.copy(new File("target", jar).toPath(), new File(this.temp.getRoot(), jar).toPath());
		}
	}

	/** Starts startup.jar in the root folder; returns its exit code and keeps what it printed. */
	private int start(final String... args) throws Exception {
		final List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dstarter.dont.patch=true", "-jar",
				"startup.jar"));
		command.addAll(Arrays.asList(args));
		final Process process = new ProcessBuilder(command).directory(this.temp.getRoot()).redirectErrorStream(true)
				.start();
		final InputStream in = process.getInputStream();
		// The "\A" delimiter makes the whole stream one token; reading it fully before waitFor
		// keeps a full output pipe from stalling the child.
		this.printed = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		return process.waitFor();
	}

	@Test
	public void contexExitsWithErrorCodeOfStartClass() throws Exception {
		assertEquals(5, start("contex", "hello", "errorcode=5"));
		assertTrue(this.printed.contains("Stand-in server started with [contex, hello, errorcode=5]"));

		assertEquals(0, start("contex", "hello"));
		assertTrue(this.printed.contains("ok."));
	}

	@Test
	public void forkRunsChildAndExitsWithItsCode() throws Exception {
		assertEquals(3, start("fork", "hello", "errorcode=3"));
		// The child's output comes back with an "out: " prefix on each line.
		assertTrue(this.printed.contains("out: Stand-in server started with [contex, hello, errorcode=3]"));

		// from a classes folder instead of the jar, with an argument holding a space and a quote
		new File(this.temp.getRoot(), "contex-standin.jar").delete();
		assertEquals(4, start("-classes", new File("target/stubs").getAbsolutePath(), "fork", "it's here", "errorcode=4"));
		assertTrue(this.printed.contains("out: Stand-in server started with [contex, it's here, errorcode=4]"));
	}

	@Test
	public void forkWithPortStartsChildWithDebugPort() throws Exception {
		// Binding port 0 gets a free port, closed again so the child can use it.
		final ServerSocket socket = new ServerSocket(0);
		final int port = socket.getLocalPort();
		socket.close();

		assertEquals(0, start("-verbose", "fork-" + port, "hello"));
		// Verbose output must show the child's debug address with this port.
		assertTrue(this.printed.contains("address=" + port + ","));
		assertTrue(this.printed.contains("out: Stand-in server started with [contex, hello]"));
		// The "fork-<port>" word itself must not appear at the end of the child's argument list.
		assertFalse(this.printed.contains("fork-" + port + "]"));
	}
}
