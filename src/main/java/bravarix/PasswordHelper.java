/*
 * Makes a random UUID as an id, stores it in the settings under key, and registers a ClientInfo
 * without a password with the store.
 */
package bravarix;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class PasswordHelper {
	private PasswordHelper() {
	}

	@NotNull
	public static ClientInfo createPassword(@NotNull String key, @NotNull Preferences settings, @NotNull PasswordStore store) {
		String id = UUID.randomUUID().toString();
		settings.put(key, id);
		return store.track(new ClientInfo(id, null));
	}
}
