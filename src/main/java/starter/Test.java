/*
 * Prints a banner, each argument per line, then the java.class.path property.
 */
package starter;

public class Test {

	public static void main(final String[] args) {
		System.out.println("STARTING YO");
		for (final String arg : args) {
			System.out.println(arg);
		}
		System.out.println(System.getProperty("java.class.path"));
	}
}
