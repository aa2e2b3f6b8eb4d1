/*
 * Checked exception with a fixed message that carries the given cause.
 */
package bravarix;

class WrappedTestException extends Exception {
	
	WrappedTestException(Throwable cause) {
		super("test-message", cause);
	}
}
