/*
 * Bundles what the update code hands around, all fixed at construction: a nullable licence text,
 * the build, the update preferences, the request context and the process runner. getHttpContext is
 * the only getter that creates something; it asks the client info for a new context on each call.
 * getConnectionSettings ignores the fields and returns the shared default policy of Connections.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the update notices, downloads and survey posts need: the build, the licence text, the
 * proxy settings, the request context and the runner of background work.
 */
public final class UpdateContext {
  @Nullable
  private final String license;
  private final ReleaseInfo buildInfo;
  private final UpdatePrefs prefs;
  private final AuthContext authContext;
  private final ClientInfoAdapter clientInfo;
  private final ProcessRunner executor;

  public UpdateContext(@Nullable String license, @NotNull ReleaseInfo buildInfo, @NotNull UpdatePrefs prefs, @NotNull AuthContext authContext,
                       @NotNull ClientInfoAdapter clientInfo, @NotNull ProcessRunner executor) {
    this.license = license;
    this.buildInfo = buildInfo;
    this.prefs = prefs;
    this.authContext = authContext;
    this.clientInfo = clientInfo;
    this.executor = executor;
  }

  @Nullable
  public String getLicense() {
    return license;
  }

  @NotNull
  public ReleaseInfo getBuildInfo() {
    return buildInfo;
  }

  @NotNull
  public UpdatePrefs getPrefs() {
    return prefs;
  }

  @NotNull
  public AuthContext getAuthContext() {
    return authContext;
  }

  @NotNull
  public HttpContext getHttpContext(@Nullable DialogListener2 listener) {
    return clientInfo.createContext(listener);
  }

  @NotNull
  public ProxySettings getConnectionSettings() {
    return Connections.defaultPolicy;
  }

  @NotNull
  public ProcessRunner getExecutor() {
    return executor;
  }
}
