/*
 * Gathers the updater's file locations and helpers: where settings, the update cache, downloaded
 * archives and unpacked files live, and how the application root is found from the code source. It
 * also parses build files and unpacks a build archive into the jars the updater starts with. When
 * the settings system property is set, it replaces the platform data folder for the data and cache
 * paths. An instance only carries a list of keys for getHash, and every other method is static.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserBucket {
  /**
   * getHash hashes these keys in list order.
   */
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
    // Each key is hashed as UTF-8 followed by a zero byte, so ["ab","c"] and ["a","bc"] give
    // different hashes. The result is the SHA-1 value as a non-negative number.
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
    // Settings.getPropertyName gives the system property's name, and a set value is used as the
    // base folder unchanged.
    final String settingsDir = System.getProperty(Settings.getPropertyName("settings"));
    final Path base = settingsDir != null ? Paths.get(settingsDir) : getDataDir(UserIdentity.getVendorFolder(), productName);
    // With settings folder S and major version 21, the result is S/update-cache/21.
    return base.resolve("update-cache").resolve(majorVersion);
  }

  @NotNull
  public static Path getDataDirectory(@NotNull String productName, @Nullable String apiUrl) {
    final String settingsDir = System.getProperty(Settings.getPropertyName("settings"));
    return settingsDir != null ? Paths.get(settingsDir) : getDataDir(UserIdentity.getVendorFolder(), productName);
  }

  public static boolean isUpdateCacheEnabled() {
    // The cache counts as on only if the update-cache folder already exists in the data folder;
    // this check does not create it.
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
      // The location of the jar or class folder this class was loaded from, made absolute.
      final Path codeSource = Paths.get(UserBucket.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath();
      final Path parent = codeSource.getParent();
      // A jar inside a folder named lib means the root is that folder's parent, so
      // /opt/app/lib/x.jar gives /opt/app. Otherwise the code source's parent is returned.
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
    // Windows uses APPDATA or home/AppData/Roaming, and macOS uses home/Library/Application
    // Support. Other systems use XDG_CONFIG_HOME when it is set and not empty, else home/.config.
    // The vendor and product folders are appended to that base.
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
    // Any read, parse or runtime failure becomes an ActionException that names the resource.
    try (InputStream in = Casts.openResource(resource)) {
      return parseBuild(in);
    } catch (IOException | ParseException | RuntimeException e) {
      throw new ActionException("Could not read build information from " + resource, e);
    }
  }

  /**
   * The build of an installation, from its 'build' file (the format of the '/bravarix/build' resource).
   */
  @NotNull
  public static BuildData readInstallation(@NotNull Path installDir) throws IOException {
    try (InputStream in = Files.newInputStream(installDir.resolve("build"))) {
      return parseBuild(in);
    } catch (ParseException | RuntimeException e) {
      throw new IOException("Could not read the build of " + installDir, e);
    }
  }

  @NotNull
  private static BuildData parseBuild(@NotNull InputStream in) throws IOException, ParseException {
    final Properties properties = new Properties();
    properties.load(in);
    final String date = properties.getProperty("buildDate");
    return new BuildData(Integer.parseInt(properties.getProperty("buildNumber").trim()),
        new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.trim()),
        properties.getProperty("version").trim());
  }

  /**
   * The files of the downloaded builds, named as {@link ManifestEntry#getRepoPath()}.
   */
  @NotNull
  public static Path getProductDirectory(@NotNull String productName, @Nullable String apiUrl) {
    // For data folder S this is S/update-cache/files, one folder for all major versions, whereas
    // getCacheFile adds the major version.
    return getDataDirectory(productName, apiUrl).resolve("update-cache").resolve("files");
  }

  @NotNull
  public static Path getWorkDirectory(@NotNull String productName, @Nullable String apiUrl) {
    return getDataDirectory(productName, apiUrl);
  }

  /**
   * The installed files' SHA-1s, one 'sha TAB path' a line.
   */
  @NotNull
  public static Path checksumsPath(@NotNull Path installDir) {
    return installDir.resolve("checksums");
  }

  @NotNull
  public static String shaOf(@NotNull Path file) throws IOException {
    try (InputStream in = Files.newInputStream(file)) {
      final MessageDigest digest = MessageDigest.getInstance("SHA-1");
      final byte[] buffer = new byte[65536];
      for (int count; (count = in.read(buffer)) >= 0; ) {
        digest.update(buffer, 0, count);
      }
      // %040x pads the hash to 40 hex digits, so a hash that starts with zero bytes keeps its full
      // width.
      return String.format("%040x", new BigInteger(1, digest.digest()));
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }

  /**
   * The updater's 'smartboot.*' settings, from the system properties.
   */
  @NotNull
  public static Properties getUpdaterProperties() {
    final Properties result = new Properties();
    // Copies every system property whose name starts with "smartboot." and keeps the full key.
    for (String key : System.getProperties().stringPropertyNames()) {
      if (key.startsWith("smartboot.")) {
        result.setProperty(key, System.getProperty(key));
      }
    }
    return result;
  }

  /**
   * Unpacks the files of a build archive into the product directory and returns the jars the updater
   * runs on: all but the SWT jars, of which only those that 'smartboot.additionalJars' names ($G the
   * toolkit, $P the platform).
   */
  @NotNull
  public static FileBlobResult resolveLibraries(@NotNull Path archive, @NotNull Path productDirectory, @NotNull Properties p) throws IOException {
    final Manifest manifest;
    // The archive is read twice: first for its manifest, then as a zip for its files.
    try (InputStream in = Files.newInputStream(archive)) {
      manifest = Manifest.parse(in);
    }
    Files.createDirectories(productDirectory);
    try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive))) {
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        final Path file = productDirectory.resolve(entry.getName()).normalize();
        // Only plain files directly inside the product directory are extracted; the manifest entry
        // and nested paths are skipped. Existing files are kept, so "a.jar" is copied but
        // "lib/a.jar" and "../a.jar" are not.
        if (!entry.isDirectory() && !entry.getName().equals(Manifest.ENTRY_NAME) && productDirectory.equals(file.getParent()) && !Files.exists(file)) {
          // Files.copy reads only the current entry, up to its end.
          Files.copy(zip, file);
        }
      }
    }
    // amd64 or a forced 64-bit setting gives x86_64; otherwise the OS arch is used as reported.
    final String arch = Boolean.parseBoolean(p.getProperty("smartboot.force64Bit")) || Settings.osArch.equals("amd64") ? "x86_64" : Settings.osArch;
    final String toolkit = Platform2.isWindows() ? "win32" : Platform2.isMac() ? "cocoa" : "gtk";
    final String platform = (Platform2.isWindows() ? "win32" : Platform2.isMac() ? "macosx" : "linux") + "." + arch;
    // On 64-bit Linux, "org.eclipse.swt.$G.$P.jar" becomes "org.eclipse.swt.gtk.linux.x86_64.jar".
    // An empty setting gives a list with one empty name, which matches no jar.
    final List<String> additional = Arrays.asList(p.getProperty("smartboot.additionalJars", "").replace("$G", toolkit).replace("$P", platform).split(","));
    final List<Path> files = new ArrayList<>();
    for (ManifestEntry entry : manifest.entries()) {
      final String name = entry.getPath().getName();
      // An entry needs a repo path and a .jar name, and an SWT jar passes only when it is listed
      // exactly. Each jar is returned at its repo path inside the product directory.
      if (entry.getRepoPath() != null && name.endsWith(".jar") && (!name.startsWith("org.eclipse.swt.") || additional.contains(name))) {
        files.add(productDirectory.resolve(entry.getRepoPath()));
      }
    }
    return new FileBlobResult(files);
  }
}
