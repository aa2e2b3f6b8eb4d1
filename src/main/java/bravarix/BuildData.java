package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable build number, build date and version string.
 */
public final class BuildData {
  private final int buildNumber;
  private final Date buildDate;
  private final String version;

  public BuildData(int buildNumber, @NotNull Date buildDate, @NotNull String version) {
    this.buildNumber = buildNumber;
    this.buildDate = buildDate;
    this.version = version;
  }

  public int getBuildNumber() {
    return buildNumber;
  }

  @NotNull
  public Date getBuildDate() {
    // Returns a copy, so callers cannot change the stored date.
    return new Date(buildDate.getTime());
  }

  @NotNull
  public String getVersion() {
    return version;
  }
}
