package de.ityx.contex.core.commons;

import java.util.Arrays;

/**
 * Stand-in for the server start class that the starter's "contex" and "fork" commands start: the
 * server itself is not part of this project. It prints the arguments it got, and its error code is
 * N when an argument reads "errorcode=N", else 0.
 */
public class ContexStartUp {

	private static Integer errorCode = 0;

	public static void main(final String[] args) {
		System.out.println("Stand-in server started with " + Arrays.toString(args));
		for (final String arg : args) {
			if (arg.startsWith("errorcode=")) {
				errorCode = Integer.valueOf(arg.substring("errorcode=".length()));
			}
		}
	}

	public static Integer getErrorCode() {
		return errorCode;
	}
}
