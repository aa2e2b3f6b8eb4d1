package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserBucket {
  private final List<String> keys;

  private UserBucket() {
    this.keys = Collections.emptyList();
  }

  private UserBucket(@NotNull List<String> keys) {
    this.keys = keys;
  }

  /**
   * The bucket of a user, given by the user's keys: its hash decides which share of the users an
   * update is offered to.
   */
  @NotNull
  public static UserBucket of(@NotNull List<String> keys) {
    return new UserBucket(keys);
  }

  @NotNull
  public BigInteger getHash() throws IOException {
    try {
      final MessageDigest digest = MessageDigest.getInstance("SHA-1");
      for (String key : keys) {
        digest.update(key.getBytes(StandardCharsets.UTF_8));
        digest.update((byte) 0);
      }
      return new BigInteger(1, digest.digest());
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }

  /**
   * The folder where downloaded builds of a major version wait for their installation: below the
   * settings folder when one is set, else below the user's data folder.
   */
  @NotNull
  public static Path getCacheFile(@NotNull String productName, @Nullable String apiUrl, @NotNull String majorVersion) {
    final String settingsDir = System.getProperty(Settings.getPropertyName("settings"));
    final Path base = settingsDir != null ? Paths.get(settingsDir) : getDataDir(UserIdentity.getVendorFolder(), productName);
    return base.resolve("update-cache").resolve(majorVersion);
  }

  @NotNull
  public static Path getDataDirectory(@NotNull String productName, @Nullable String apiUrl) {
    final String settingsDir = System.getProperty(Settings.getPropertyName("settings"));
    return settingsDir != null ? Paths.get(settingsDir) : getDataDir(UserIdentity.getVendorFolder(), productName);
  }

  public static boolean isUpdateCacheEnabled() {
    return Files.isDirectory(getDataDirectory(UserIdentity.getName(), UserIdentity.getApiUrl()).resolve("update-cache"));
  }

  @NotNull
  public static Path getUpdateDirectory() {
    return getApplicationRoot();
  }

  @NotNull
  public static Path getBuildArchive(@NotNull Path cache, int buildNumber) {
    return cache.resolve("build-" + buildNumber + ".zip");
  }

  @NotNull
  public static Path getApplicationRoot() {
    try {
      final Path codeSource = Paths.get(UserBucket.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath();
      final Path parent = codeSource.getParent();
      if (Files.isRegularFile(codeSource) && parent.getFileName() != null && parent.getFileName().toString().equals("lib")) {
        return parent.getParent();
      }
      return parent;
    } catch (URISyntaxException e) {
      throw new ActionException(e);
    }
  }

  @NotNull
  public static Path getDataDir(@NotNull String vendorFolder, @NotNull String productFolder) {
    final Path home = Paths.get(Settings.USER_HOME);
    final Path base;
    if (Platform2.isWindows()) {
      final String appData = System.getenv("APPDATA");
      base = appData != null ? Paths.get(appData) : home.resolve("AppData/Roaming");
    } else if (Platform2.isMac()) {
      base = home.resolve("Library/Application Support");
    } else {
      final String xdgConfig = System.getenv("XDG_CONFIG_HOME");
      base = xdgConfig != null && !xdgConfig.isEmpty() ? Paths.get(xdgConfig) : home.resolve(".config");
    }
    return base.resolve(vendorFolder).resolve(productFolder).toAbsolutePath();
  }

  @NotNull
  public static BuildData load(@NotNull String resource) {
    final Properties properties = new Properties();
    try (InputStream in = Casts.openResource(resource)) {
      properties.load(in);
      final String date = properties.getProperty("buildDate");
      return new BuildData(Integer.parseInt(properties.getProperty("buildNumber").trim()),
          new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.trim()),
          properties.getProperty("version").trim());
    } catch (IOException | ParseException | RuntimeException e) {
      throw new ActionException("Could not read build information from " + resource, e);
    }
  }
}
