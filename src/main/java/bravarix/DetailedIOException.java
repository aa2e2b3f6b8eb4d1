/*
 * IOException that also carries a details string; CommandException(Throwable) copies it into its
 * own details, and ErrorReporter shows those details as the dialog body.
 */
package bravarix;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class DetailedIOException extends IOException {
	private final String details;

	public DetailedIOException(@NotNull String message, @NotNull String details, @NotNull Throwable cause) {
		super(message, cause);
		this.details = details;
	}

	public String getDetails() {
		return this.details;
	}
}
