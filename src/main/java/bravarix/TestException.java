/*
 * Unchecked exception that ExceptionTestAction throws with a caller-supplied message.
 */
package bravarix;

public class TestException extends RuntimeException {
	
	TestException(String message) {
		super(message);
	}
}
