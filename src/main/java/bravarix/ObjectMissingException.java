/*
 * Unchecked exception with the usual empty, message-only and cause-only constructors.
 */
package bravarix;

public class ObjectMissingException extends RuntimeException {
	public ObjectMissingException() {
	}

	public ObjectMissingException(String message) {
		super(message);
	}

	public ObjectMissingException(Throwable cause) {
		super(cause);
	}
}
