package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An input that a page cannot take: the field at fault, a message key, the message and a hint.
 */
public class ValidationException extends CommandException {
	public ValidationException(@Nullable Object field, @NotNull String key, @NotNull String message, @Nullable String hint) {
		super(message, hint);
	}
}
