/*
 * Extends the crash report settings with a proxy AuthContext and a ClientInfo.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface SetupOptions extends CrashReportSettings {
	@NotNull
	AuthContext getProxy();

	@NotNull
	ClientInfo getProxyPassword();
}
