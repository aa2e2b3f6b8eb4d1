/*
 * Works out the application's directories: the root from UserBucket, a "default" folder beneath
 * it, the install directory, and a configuration directory that a "settings" setting can override.
 * The first create factory reads that override through readSettingsPath and publishes the chosen
 * directory as a system property. The second factory takes both directories as given and sets no
 * properties. The constructor requires every path to be absolute, so callers must pass an absolute
 * installDir. The static helpers resolve per-user data folders without needing an instance.
 */
package com.miratra.sc.application;

import com.miratra.io.PathUtils;

import bravarix.Assertions;
import bravarix.Platform2;
import bravarix.UserIdentity;
import bravarix.Settings;
import bravarix.TemplateExpander;
import bravarix.UserBucket;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ApplicationPaths {

  private final Path root;
  private final Path defaultDir;
  private final Path configDir;
  private final Path installDir;
  /**
   * True when the chosen configuration directory equals the default one derived from the install
   * directory, as both factories compute it.
   */
  private final boolean customConfig;

  @NotNull
  public static ApplicationPaths create(String settingsPrefix, Path installDir) {
    final Path rootDir = UserBucket.getApplicationRoot();
    final Path defaultDir = rootDir.resolve("default");
    final Path defaultConfigDir = installDir.resolve(settingsPrefix);
    // Sets the "installation" system property as a side effect whenever a settings value exists;
    // null means falling back to installDir/settingsPrefix.
    final Path targetConfigDir = readSettingsPath();
    final Path configDir = targetConfigDir != null ? targetConfigDir : defaultConfigDir;

    // Publishes the resolved directory, including one picked by default, so later readers of the
    // settings property see the same path.
    System.setProperty(getSettingsProperty(), PathUtils.absolutePathString(configDir));

    return new ApplicationPaths(rootDir, defaultDir, configDir, configDir.equals(defaultConfigDir), installDir);
  }

  public static ApplicationPaths create(Path configDir, Path defaultConfigDir, Path installDir) {
    final Path rootDir = UserBucket.getApplicationRoot();
    final Path defaultDir = rootDir.resolve("default");
    return new ApplicationPaths(rootDir, defaultDir, configDir, configDir.equals(defaultConfigDir), installDir);
  }

  public static String getSettingsProperty() {
    return Settings.getPropertyName("settings");
  }

  @NotNull
  public static Path getProductPath() {
    final String folder = UserIdentity.getProductFolder();

    return resolveInAppDir(folder);
  }

  @NotNull
  public static Path resolveInAppDir(@NotNull String folder) {
    @NotNull final Path result = UserBucket.getDataDir(UserIdentity.getVendorFolder(), folder);
    return result;
  }

  /**
   * Returns null when the setting is absent or its template fails to parse. The application root
   * is stored under the "installation" property before expansion, so the template can refer to it;
   * a relative result is made absolute against the working directory.
   */
  @Nullable
  public static Path readSettingsPath() {
    final String settingsPropertyValue = Settings.getString("settings", (String) null);
    if (settingsPropertyValue == null) {
      return null;
    }
    final Path rootDir = UserBucket.getApplicationRoot();
    try {
      System.getProperties().put(Settings.getPropertyName("installation"), PathUtils.absolutePathString(rootDir));
      return Paths.get(TemplateExpander.expand(settingsPropertyValue, System.getProperties()::getProperty)).toAbsolutePath();
    }
    catch (ParseException ignore) {
      return null;
    }
  }

  private ApplicationPaths(@NotNull Path root, @NotNull Path defaultDir, @NotNull Path configDir, boolean customConfig, @NotNull Path installDir) {
    Assertions.assertTrue(root.isAbsolute());
    Assertions.assertTrue(defaultDir.isAbsolute());
    Assertions.assertTrue(configDir.isAbsolute());
    Assertions.assertTrue(installDir.isAbsolute());

    this.root = root;
    this.defaultDir = defaultDir;
    this.configDir = configDir;
    this.customConfig = customConfig;
    this.installDir = installDir;
  }

  @NotNull
  public Path getRootDir() {
    @NotNull final Path result = root;
    return result;
  }

  @NotNull
  public Path getDefaultDir() {
    @NotNull final Path result = defaultDir;
    return result;
  }

  @NotNull
  public Path getConfigDir() {
    @NotNull final Path result = configDir;
    return result;
  }

  /**
   * On macOS a root of /Applications/X.app/Contents/Resources yields /Applications/X.app and a
   * root of /Applications/X.app/Contents yields its parent; any other root, or any other platform,
   * yields null.
   */
  @Nullable
  public Path getAppBundleDir() {
    if (Platform2.isMac()) {
      String path = PathUtils.absolutePathString(root);
      if (path.endsWith(".app/Contents/Resources")) {
        return root.getParent().getParent();
      }
      if (path.endsWith(".app/Contents")) {
        return root.getParent();
      }
    }

    return null;
  }

  public boolean isCustomConfig() {
    return customConfig;
  }

  @NotNull
  public Path getInstallDir() {
    @NotNull final Path result = installDir;
    return result;
  }

}
