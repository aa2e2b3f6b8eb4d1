/*
 * A CommandException whose constructors pass a message, a cause, or a message with nullable
 * details straight to the superclass.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public class DetectionException extends CommandException {
	public DetectionException(String message) {
		super(message);
	}

	public DetectionException(Throwable cause) {
		super(cause);
	}

	public DetectionException(String message, @Nullable String details) {
		super(message, details);
	}
}
