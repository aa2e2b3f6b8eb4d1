/*
 * Checks for a newer build and downloads it. check reads the rule and the enabled switch, which
 * are volatile so that values set from another thread are seen. It fetches the build properties
 * from the rule's URL and compares their build number with the running one. For automatic checks
 * it honours the rule's delay, then downloads the archive into the update cache unless it is
 * already there. Most outcomes reach the notifier, either as a FetchProblem or as startDownload,
 * progress and downloadUpdate calls.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import com.miratra.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetches the newer build that the current update rule points at: reads the build description
 * (build, version, url) from the rule's URL, downloads the build into the update cache and tells
 * the notifier, which schedules the installation.
 */
public final class UpdateEngine {
  private static final Logger LOG = LoggerFactory.getLogger("q.application.update");

  private final AppBuildInfo buildInfo;
  private final AuthContext network;
  private final ProcessRunner runner;
  private final HttpContext httpContext;
  /**
   * Stays null until setRule is called, and check then only logs and returns.
   */
  @Nullable
  private volatile UpdateRule rule;
  private volatile boolean enabled;

  public UpdateEngine(@NotNull AppBuildInfo buildInfo, @NotNull AuthContext network, @NotNull ProcessRunner runner, @NotNull HttpContext httpContext) {
    this.buildInfo = buildInfo;
    this.network = network;
    this.runner = runner;
    this.httpContext = httpContext;
  }

  public void setRule(@Nullable UpdateRule rule) {
    this.rule = rule;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Runs off the UI thread. A manual fetch ignores the rule's delay and the automatic switch.
   */
  public void check(boolean manual, boolean upgradeInstallation, @Nullable HttpContext httpContext, @NotNull Notifier notifier, @Nullable DialogListener2 context) {
    // Read once into a local, so the whole check works on one rule even if setRule replaces it
    // meanwhile.
    final UpdateRule rule = this.rule;
    if (rule == null) {
      LOG.debug("No update rule set.");
      return;
    }
    if (!manual && !enabled) {
      LOG.info("Automatic download is off.");
      return;
    }
    // A context passed by the caller overrides the one given at construction, for both the
    // description and the download.
    final HttpContext headers = httpContext != null ? httpContext : this.httpContext;
    final Properties build;
    try {
      build = readBuild(rule.getUrl(), headers);
    } catch (IOException e) {
      LOG.error(e.getMessage(), e);
      // The message shows only the protocol and host of the rule's URL, never its path.
      notifier.onFetchProblem(FetchProblem.FETCH_FAILED, "Could not fetch the update", "Failed to connect to '" + rule.getUrl().getProtocol() + "://" + rule.getUrl().getHost() + "'.");
      return;
    }
    // readBuild already rejects descriptions without a build key, so the "0" default is not
    // reached. version falls back to the build number as text: build 1234 without a version shows
    // "1234".
    final int buildNumber = Integer.parseInt(build.getProperty("build", "0").trim());
    final String version = build.getProperty("version", String.valueOf(buildNumber)).trim();
    final int currentBuild = buildInfo.getBuildNumber();
    // Only a strictly larger remote build goes on. With a current build of 1200, a remote 1190
    // reports a newer local build, 1200 reports an identical one, and 1210 continues.
    if (buildNumber < currentBuild) {
      notifier.onFetchProblem(FetchProblem.LOCAL_BUILD_MORE_RECENT, version, "This build is newer than build " + buildNumber + ".");
      return;
    }
    if (buildNumber == currentBuild) {
      notifier.onFetchProblem(FetchProblem.LOCAL_BUILD_IDENTICAL, version, "This build is the latest one.");
      return;
    }
    final Date ruleDate = rule.getDate();
    // Automatic checks wait until the rule date plus the delay in days, so a rule dated day D with
    // delay 3 is offered from day D+3. Manual checks and rules without a date skip this wait.
    if (!manual && ruleDate != null && ruleDate.getTime() + TimeUnit.DAYS.toMillis(rule.getDelay()) > System.currentTimeMillis()) {
      notifier.onFetchProblem(FetchProblem.FETCH_DELAYED, version, "The update is offered from " + new Date(ruleDate.getTime() + TimeUnit.DAYS.toMillis(rule.getDelay())) + " on.");
      return;
    }
    // A disabled notifier stops here without a message, after the checks above have reported their
    // problems.
    if (!notifier.isEnabled()) {
      return;
    }
    // The archive lies at update-cache/<major version>/build-<number>.zip below the data or
    // settings folder. An existing regular file there counts as already downloaded and is not
    // fetched again.
    final Path archive = UserBucket.getBuildArchive(UserBucket.getCacheFile(UserIdentity.getName(), UserIdentity.getApiUrl(), buildInfo.getMajorVersion()), buildNumber);
    if (!Files.isRegularFile(archive)) {
      notifier.startDownload(version, buildNumber);
      try {
        // readBuild already required the url key; a value that is not a valid URL throws
        // MalformedURLException, an IOException, which is caught below.
        download(new URL(Assertions.notNull(build.getProperty("url")).trim()), archive, headers, version, notifier);
      } catch (IOException | RuntimeException e) {
        LOG.error(e.getMessage(), e);
        notifier.onFetchProblem(FetchProblem.FETCH_FAILED, "Downloading version " + version + " failed", String.valueOf(e.getMessage()));
        return;
      }
    }
    LOG.info("Build " + buildNumber + " is ready at " + archive);
    // Reached both after a fresh download and when the archive was already in the cache.
    notifier.downloadUpdate(version, "Version " + version + " has been downloaded.", buildNumber, upgradeInstallation);
  }

  @NotNull
  private Properties readBuild(@NotNull URL url, @NotNull HttpContext headers) throws IOException {
    final Properties properties = new Properties();
    try (InputStream in = FileUtil.openInputStream(Connections.open(url, Connections.defaultPolicy, network, headers))) {
      properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    if (properties.getProperty("build") == null || properties.getProperty("url") == null) {
      throw new IOException("The build description at " + url + " names no build or no download.");
    }
    return properties;
  }

  /**
   * Writes to a ".part" sibling and moves it onto the archive name only after the whole body has
   * been read, so an interrupted download never leaves a file that check would take as complete.
   */
  private void download(@NotNull URL url, @NotNull Path archive, @NotNull HttpContext headers, @NotNull String version, @NotNull Notifier notifier) throws IOException {
    Files.createDirectories(archive.getParent());
    final Path part = archive.resolveSibling(archive.getFileName() + ".part");
    final URLConnection connection = Connections.open(url, Connections.defaultPolicy, network, headers);
    // This is -1 when the server sends no length, and it is passed to the notifier unchanged.
    final int total = connection.getContentLength();
    try (InputStream in = FileUtil.openInputStream(connection); OutputStream out = Files.newOutputStream(part)) {
      final byte[] buffer = new byte[65536];
      // Progress is reported after each chunk of up to 64 KiB, counting the bytes written so far.
      int done = 0;
      for (int count; (count = in.read(buffer)) >= 0; ) {
        out.write(buffer, 0, count);
        done += count;
        notifier.onDownloadProgress(version, done, total);
      }
    }
    // REPLACE_EXISTING lets the move succeed even if a file already exists at the archive path.
    Files.move(part, archive, StandardCopyOption.REPLACE_EXISTING);
  }
}
