package starter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ForkContex {

	/** runs the start script as a child process, restarting it while it exits with code 13,
	 * then exits with the child's exit code.
	 * @throws IOException 
	 * @throws InterruptedException */
	public static void start(int forkPort, StartParameter parameter) throws IOException, InterruptedException
	{
// Exit code 13 from the child means restart; any other code ends this JVM with it.
int result = 0;
do {
		// The child always runs starter.StartUp, with "contex" prepended to its arguments by the
		// script.
		parameter.setStartClass("starter.StartUp");
		Process p = SkriptCreator.executeSkript(forkPort, parameter);
		// Both child streams are drained on threads so the child does not block on a full pipe.
		Redirecter redirectErr = new Redirecter( p.getErrorStream() , "err");
		redirectErr.start();
		Redirecter redirectOut = new Redirecter( p.getInputStream() , "out");
		redirectOut.start();

		// The redirect threads are awaited too, so the child's last lines print before this one.
		result = p.waitFor();
		redirectErr.join();
		redirectOut.join();
		System.out.println("Exited with signal "+result);
} while (result==13);
		System.exit(result);
	}



	private static class Redirecter extends Thread {
		private final InputStream in;
		private final String service;

		public Redirecter(InputStream in, String service) {
			this.in = in;
			this.service = service;
		}

		@Override
		public void run() {
			InputStreamReader reader = new InputStreamReader(in);
			BufferedReader bu = new BufferedReader(reader); 
			String line = null;
			try {
				while ((line = bu.readLine())!=null) {
					System.out.println(service+": "+line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("Redirecter out...");
		}
	}
}
