/*
 * Immutable holder of an optional ClientInfo and an optional ActionContext; both are fixed at
 * construction, may be null, and are returned exactly as given.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public final class HttpContext {
	@Nullable
	private final ClientInfo proxyPassword;
	@Nullable
	private final ActionContext owner;

	public HttpContext(@Nullable ClientInfo proxyPassword, @Nullable ActionContext owner) {
		this.proxyPassword = proxyPassword;
		this.owner = owner;
	}

	@Nullable
	public ClientInfo getProxyPassword() {
		return proxyPassword;
	}

	@Nullable
	public ActionContext getOwner() {
		return owner;
	}
}
