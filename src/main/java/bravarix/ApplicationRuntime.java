/*
 * Turns a date into a non-null display string.
 */
package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface ApplicationRuntime {
	@NotNull
	String format(@NotNull Date date);
}
