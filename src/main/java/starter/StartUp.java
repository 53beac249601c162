/*
 * Entry point handing the command-line arguments unchanged to ArgsExecutor.
 */
package starter;

public class StartUp {

	public static void main(final String[] args) throws Exception {
		final ArgsExecutor execution = new ArgsExecutor();
		execution.execute(args);
	}

}
