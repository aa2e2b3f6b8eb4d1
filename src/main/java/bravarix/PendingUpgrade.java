/*
 * Finds the waiting build in a cache directory that belongs to the user and major version, hands
 * it to an Installer or deletes it. The directory is fixed once in the constructor. getCandidate
 * rescans it on each call, and confirm, cancel and fail all start from that scan, so nothing found
 * is kept between calls.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The downloaded build that waits in the update cache for its installation at the next start.
 */
public final class PendingUpgrade {
  private static final Logger LOG = LoggerFactory.getLogger("q.application.update");
  /**
   * Only names made wholly of this shape count, as the scan uses matches(): "build-42.zip" gives
   * 42, while "build-42.zip.part" or "build-.zip" are skipped.
   */
  private static final Pattern ARCHIVE_NAME = Pattern.compile("build-(\\d+)\\.zip");

  public static boolean allowReinstall = Settings.getBoolean("updateCheck.allowReinstall", false);

  private final Path cacheDir;
  private final String majorVersion;

  public PendingUpgrade(@NotNull String majorVersion) {
    this.majorVersion = majorVersion;
    this.cacheDir = UserBucket.getCacheFile(UserIdentity.getName(), UserIdentity.getApiUrl(), majorVersion);
  }

  public static final class Candidate {
    public final Integer buildNumber;
    public final Date date;

    Candidate(int buildNumber, @NotNull Date date) {
      this.buildNumber = buildNumber;
      this.date = date;
    }
  }

  public interface Installer {
    void install(@NotNull Path cacheDir, @NotNull String majorVersion, int build);
  }

  /**
   * The newest build in the update cache, or null.
   */
  @Nullable
  public Candidate getCandidate() {
    Candidate result = null;
    if (!Files.isDirectory(cacheDir)) {
      return null;
    }
    try (DirectoryStream<Path> files = Files.newDirectoryStream(cacheDir)) {
      for (Path file : files) {
        final Matcher matcher = ARCHIVE_NAME.matcher(file.getFileName().toString());
        if (matcher.matches() && Files.isRegularFile(file)) {
          // A run of digits too long for an int throws NumberFormatException here, which the catch
          // below handles.
          final int build = Integer.parseInt(matcher.group(1));
          // The highest build number wins, not the newest file time: with build-41.zip and
          // build-42.zip present, 42 is the result whatever their dates.
          if (result == null || build > result.buildNumber) {
            result = new Candidate(build, new Date(Files.getLastModifiedTime(file).toMillis()));
          }
        }
      }
    } catch (IOException | NumberFormatException e) {
      // The catch sits outside the loop, so a failure ends the whole scan and the best build found
      // before it is still returned.
      LOG.error(e.getMessage(), e);
    }
    return result;
  }

  public boolean confirm(@NotNull Installer installer) {
    final Candidate candidate = getCandidate();
    if (candidate == null) {
      return false;
    }
    // The installer gets the same cache directory and version this object was built with, plus the
    // number of the newest archive.
    installer.install(cacheDir, majorVersion, candidate.buildNumber);
    return true;
  }

  /**
   * Drops the waiting build, so it is not offered again.
   */
  public void cancel() {
    final Candidate candidate = getCandidate();
    if (candidate != null) {
      try {
        // Only the newest archive is removed per call; if several are cached, the next
        // getCandidate offers the next highest build.
        Files.deleteIfExists(UserBucket.getBuildArchive(cacheDir, candidate.buildNumber));
      } catch (IOException e) {
        LOG.error(e.getMessage(), e);
      }
    }
  }

  public void fail() {
    LOG.warn("Installing the downloaded update failed.");
    // Logging comes first, then the same removal as cancel, so a failed build is not offered at
    // the next start.
    cancel();
  }
}
