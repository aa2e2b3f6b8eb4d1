/*
 * Holds a fixed key and a password that can be replaced later; password reads and writes are
 * synchronized, so a change made on one thread is seen by reads on others.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClientInfo {
	private final String key;
	@Nullable
	private String password;

	public ClientInfo(@NotNull String key, @Nullable String password) {
		this.key = key;
		this.password = password;
	}

	@NotNull
	public String getKey() {
		return key;
	}

	@Nullable
	public synchronized String getPassword() {
		return password;
	}

	public synchronized void setPassword(@Nullable String password) {
		this.password = password;
	}
}
