/*
 * Singleton holding build and release metadata. The constructor parses a fixed start and end date
 * and loads the build number, date and version from the bundled build data. Other methods read
 * commit ids from bundled properties resources. The trial flag is fixed to false, so the expiry
 * date stays null, getTrialState returns null, the channel is release and isReleaseBuild is true.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BuildInfo implements ReleaseInfo {

  public static BuildInfo getInstance() {
    return INSTANCE;
  }

  /**
   * Created eagerly when the class initialises, so a constructor failure surfaces on first use of
   * BuildInfo.
   */
  private static final BuildInfo INSTANCE = new BuildInfo();

  private final Date expiryDate;
  private final Date startDate, endDate;
  private final int buildNumber;
  private final Date buildDate;
  private final String version;

  private BuildInfo() {
    try {
      final DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
      startDate = format.parse("2021-07-23");
      endDate = format.parse("2022-06-30");
    } catch (ParseException e) {
      throw new ActionException(e);
    }
    final BuildData releaseInfo = UserBucket.load("/bravarix/build");
    buildNumber = releaseInfo.getBuildNumber();
    buildDate = releaseInfo.getBuildDate();
    version = releaseInfo.getVersion();
    // Only a trial build gets an expiry date, 60 days after the build date; otherwise it is null.
    expiryDate = isTrial() ? new Date(buildDate.getTime() + TimeUnit.DAYS.toMillis(60)) : null;
  }

  @Override
  @NotNull
  public String getReleaseTag() {
    return "miratra.bravarix.release-" + getReleaseVersion();
  }

  @Override
  public Date getReleaseDate() {
    return buildDate;
  }

  @Override
  public int getBuildNumber() {
    return buildNumber;
  }

  @Override
  @Nullable
  public String getDisplayName() {
    final StringBuilder sb = new StringBuilder();
    final String id = readBuildProperty("bravarix.commit", "id");
    // Ids of eight characters or fewer, including the "?" or empty results of readBuildProperty,
    // give no display name; a longer id is cut to its first eight characters.
    if (id == null || (id.length() <= 8)) {
      return null;
    }
    sb.append(id.substring(0, 8));
    final String sgkCommit = readBuildProperty("sgk.commit", "id");
    if (sgkCommit != null) {
      sb.append("-");
      // The second id is cut to at most eight characters, giving a form like 12345678-abcdefgh.
      sb.append(sgkCommit.substring(0, Math.min(8, sgkCommit.length())));
    }
    return sb.toString();
  }

  @Override
  @NotNull
  public String getVersion() {
    // Looks up the displayedVersion setting, with the loaded version as the fallback.
    return Settings.getString("displayedVersion", version);
  }

  @Override
  @NotNull
  public String getReleaseVersion() {
    return "4.2";
  }

  @Override
  public boolean isTrial() {
    return false;
  }

  @Override
  @NotNull
  public Date getStartDate() {
    // Returns a copy, so callers cannot change the stored start date.
    return new Date(startDate.getTime());
  }

  @Override
  @NotNull
  public String getProductId() {
    return UserIdentity.getEmail().toLowerCase(Locale.ROOT);
  }

  @Override
  @NotNull
  public String getMajorVersion() {
    return getReleaseVersion();
  }

  @Override
  public boolean isReleaseBuild() {
    return !isTrial();
  }

  @Override
  public boolean isSnapshot() {
    return DebugFlags.SELF_BUILD;
  }

  public boolean isAutoFinish() {
    return isTrial();
  }

  @NotNull
  public String getBuildChannel() {
    return isTrial() ? "preview" : "release";
  }

  public String getVersionName() {
    return version;
  }

  public String getFullVersion() {
    // A missing properties resource shows as "?" and a missing id key as an empty string in the
    // joined text.
    return version + "-" + buildNumber + "-" + readBuildProperty("bravarix.commit", "id") +
        "-jgit-" + readBuildProperty("jgit.commit", "id") +
        "-trilead-" + readBuildProperty("trilead.commit", "id");
  }

  public Date getExpiryDate() {
    return expiryDate;
  }

  @Nullable
  public Boolean getTrialState() {
    if (expiryDate == null) {
      return null;
    }
    // More than 28 days past expiry gives FALSE, between expiry and that point gives TRUE, and
    // before expiry gives null.
    if (isExpired(new Date(expiryDate.getTime() + 1000L * 60 * 60 * 24 * 28))) {
      return Boolean.FALSE;
    }
    if (isExpired(expiryDate)) {
      return Boolean.TRUE;
    }
    return null;
  }

  @NotNull
  public Date getEndDate() {
    return endDate;
  }

  private static boolean isExpired(Date date) {
    final Date now = new Date();
    return now.after(date);
  }

  private static String readBuildProperty(String filename, String name) {
    try {
      final URL url = Casts.getResource(BuildInfo.class, "/bravarix/" + filename);
      if (url == null) {
        return "?";
      }
      final Properties properties = new Properties();
      try (InputStream is = url.openStream()) {
        properties.load(is);
      }
      final String property = properties.getProperty(name);
      // Values are trimmed; a missing key yields an empty string, while a missing resource or a
      // read failure yields "?".
      return property != null ? property.trim() : "";
    } catch (IOException e) {
      return "?";
    }
  }
}
