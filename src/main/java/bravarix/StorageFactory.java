/*
 * Returns an ApplicationRuntime that formats a date with the settings' date format, looked up anew
 * at each call.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class StorageFactory {
	private StorageFactory() {
	}

	@NotNull
	public static ApplicationRuntime create(@NotNull DateFormatSettings settings) {
		return date -> settings.getDateFormat().format(date);
	}
}
