/*
 * Immutable value holding the inputs of one update check, each set once in the constructor. userId
 * is the only field marked nullable.
 */
package bravarix;

import java.net.URL;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One update check's request: the check URL, this build, the product tags the server's rules
 * match against, the user's id and the update settings.
 */
public final class CheckRequest {
  private final URL url;
  private final BuildInfo buildInfo;
  private final String productTag;
  private final Set<String> extraTags;
  @Nullable
  private final String userId;
  private final String userAgent;
  private final UpdatePrefs prefs;
  private final AuthContext auth;
  private final String paramName;
  private final IndexPair<String, String> signatureKeys;

  public CheckRequest(@NotNull URL url, @NotNull BuildInfo buildInfo, @NotNull String productTag, @NotNull Set<String> extraTags,
                      @Nullable String userId, @NotNull String userAgent, @NotNull UpdatePrefs prefs, @NotNull AuthContext auth,
                      @NotNull String paramName, @NotNull IndexPair<String, String> signatureKeys) {
    this.url = url;
    this.buildInfo = buildInfo;
    this.productTag = productTag;
    // The set is stored as given, so later changes to the caller's set show through getExtraTags.
    this.extraTags = extraTags;
    this.userId = userId;
    this.userAgent = userAgent;
    this.prefs = prefs;
    this.auth = auth;
    this.paramName = paramName;
    this.signatureKeys = signatureKeys;
  }

  @NotNull
  public URL getUrl() {
    return url;
  }

  @NotNull
  public BuildInfo getBuildInfo() {
    return buildInfo;
  }

  @NotNull
  public String getProductTag() {
    return productTag;
  }

  @NotNull
  public Set<String> getExtraTags() {
    return extraTags;
  }

  @Nullable
  public String getUserId() {
    return userId;
  }

  @NotNull
  public String getUserAgent() {
    return userAgent;
  }

  @NotNull
  public UpdatePrefs getPrefs() {
    return prefs;
  }

  /**
   * Same as getPrefs: both return the single prefs field.
   */
  @NotNull
  public UpdatePrefs getUpdatePrefs() {
    return prefs;
  }

  @NotNull
  public AuthContext getAuth() {
    return auth;
  }

  @NotNull
  public AuthContext getAuthContext() {
    return auth;
  }

  /**
   * getAuth, getAuthContext and getNetwork all return the same auth context.
   */
  @NotNull
  public AuthContext getNetwork() {
    return auth;
  }

  @NotNull
  public HttpContext getHttpContext() {
    return new HttpContext(null, null);
  }

  @NotNull
  public String getParamName() {
    return paramName;
  }
}
