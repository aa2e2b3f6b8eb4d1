/*
 * Reads and writes authentication settings in a preferences node under the keys enabled, host,
 * port and user. Unset keys give false, null, 8080 and null, and each setter writes straight to
 * the node.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AuthContext {
	private final Preferences node;

	public AuthContext(@NotNull Preferences node) {
		this.node = node;
	}

	public boolean isEnabled() {
		return node.getBoolean("enabled", false);
	}

	public void setEnabled(boolean enabled) {
		node.putBoolean("enabled", enabled);
	}

	@Nullable
	public String getHost() {
		return node.get("host", null);
	}

	public void setHost(@NotNull String host) {
		node.put("host", host);
	}

	public int getPort() {
		return node.getInt("port", 8080);
	}

	public void setPort(int port) {
		node.putInt("port", port);
	}

	@Nullable
	public String getUser() {
		return node.get("user", null);
	}

	public void setUser(@NotNull String user) {
		node.put("user", user);
	}
}
