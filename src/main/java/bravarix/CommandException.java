/*
 * Checked exception for failed commands that carries, besides its message, an optional details
 * string kept apart from it. Constructors take details directly, copy them from a
 * DetailedIOException cause, or describe the cause, which turns an UnknownHostException into
 * "Unknown host '<its message>'.".
 */
package bravarix;

import java.net.UnknownHostException;

import org.jetbrains.annotations.Nullable;

public class CommandException extends Exception {
	private final String details;

	protected CommandException() {
		this.details = null;
	}

	public CommandException(String message) {
		super(message);
		this.details = null;
	}

	public CommandException(String message, @Nullable Throwable cause) {
		super(message, cause);
		this.details = cause != null ? describe(cause) : null;
	}

	public CommandException(Throwable cause) {
		super(describe(cause), cause);
		// Here the described cause becomes the message, and details come only from a
		// DetailedIOException; any other cause leaves details null.
		this.details = cause instanceof DetailedIOException ? ((DetailedIOException) cause).getDetails() : null;
	}

	public CommandException(String message, @Nullable String details) {
		super(message);
		this.details = details;
	}

	@Nullable
	public String getDetails() {
		return this.details;
	}
	
	private static String describe(Throwable cause) {
		if(cause instanceof UnknownHostException)
			return "Unknown host '" + cause.getMessage() + "'.";
		return cause.getMessage();
	}
}
