/*
 * Gives access to date-format settings and the application runtime, both declared @NotNull.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface Context {
	@NotNull
	DateFormatSettings getSettings();
	
	@NotNull
	ApplicationRuntime getRuntime();
}
