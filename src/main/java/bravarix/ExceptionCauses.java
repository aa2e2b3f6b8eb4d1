/*
 * Follows the cause chain to its last element, stopping at a throwable that is its own cause.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class ExceptionCauses {
	private ExceptionCauses() {
	}

	@NotNull
	public static Throwable getRootCause(@NotNull Throwable throwable) {
		Throwable cause = throwable;
		while (cause.getCause() != null && cause.getCause() != cause)
			cause = cause.getCause();
		return cause;
	}
}
