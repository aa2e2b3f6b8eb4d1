/*
 * Checked exception carrying a message and, optionally, its cause.
 */
package bravarix;

public class ParseException2 extends Exception {
	public ParseException2(String message) {
		super(message);
	}

	public ParseException2(String message, Throwable cause) {
		super(message, cause);
	}
}
