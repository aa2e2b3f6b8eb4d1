/*
 * Loads a properties file of passwords, hands out ClientInfo objects built from ids kept in the
 * settings, and writes the file back. Each handed-out info is tracked. prepareSave copies their
 * non-null passwords into the properties, so it must run before write for edits to reach the file.
 * forget drops an entry only when the info has no password.
 */
package bravarix;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The passwords file: each password under an id that the settings keep.
 */
public final class PasswordStore {
	private final Path file;
	private final Properties passwords = new Properties();
	/**
	 * Every info returned by findPassword or track, kept so that prepareSave can collect their
	 * passwords.
	 */
	private final List<ClientInfo> handedOut = new ArrayList<>();

	private PasswordStore(@NotNull Path file) {
		this.file = file;
	}

	@NotNull
	public static PasswordStore open(@NotNull Path file) throws IOException {
		PasswordStore store = new PasswordStore(file);
		// A missing file yields an empty store.
		if (Files.exists(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				store.passwords.load(reader);
			} catch (IllegalArgumentException e) {
				// Properties.load throws IllegalArgumentException on a malformed Unicode escape,
				// and this reports it as an IOException like other read errors.
				throw new IOException(e);
			}
		}
		return store;
	}

	@NotNull
	public static PasswordStore createEmpty(@NotNull Path file) {
		return new PasswordStore(file);
	}

	@Nullable
	public synchronized ClientInfo findPassword(@NotNull Preferences settings, @NotNull String key) {
		String id = settings.get(key, null);
		// Null when the settings hold no id for key. The password inside is null when the file has
		// no entry for the id.
		return id != null ? track(new ClientInfo(id, passwords.getProperty(id))) : null;
	}

	@NotNull
	synchronized ClientInfo track(@NotNull ClientInfo info) {
		handedOut.add(info);
		return info;
	}

	public synchronized void forget(@NotNull ClientInfo info) {
		if (info.getPassword() == null)
			passwords.remove(info.getKey());
	}

	public synchronized void prepareSave() {
		for (ClientInfo info : handedOut) {
			String password = info.getPassword();
			if (password != null)
				passwords.setProperty(info.getKey(), password);
		}
	}

	public synchronized void write() throws IOException {
		Files.createDirectories(file.getParent());
		try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			passwords.store(writer, null);
		}
	}
}
