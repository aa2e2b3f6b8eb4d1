/*
 * Locates the VM options file in the configuration directory, plus a local file in the install
 * directory when the configuration directory relativizes against it. load reads the first file as
 * Java properties and strips a leading -D and surrounding quotes. Each entry is applied only if no
 * such system property is set yet, and applied entries are recorded in a VmOptions object. A macOS
 * cleanup and monospace font defaults follow.
 */
package com.miratra.sc.application;

import com.miratra.io.PathUtils;

import bravarix.LoggerFactory;
import bravarix.UiResources;
import bravarix.RepoPathResolver;
import bravarix.Platform2;
import bravarix.Settings;
import bravarix.StringUtil;
import bravarix.VmOptions;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class VmOptionsFile {

  private final Path optionsFile;
  private final Path localOptionsFile;

  public VmOptionsFile(@NotNull ApplicationPaths appPaths, @NotNull String vmOptions, @NotNull String localVmOption) {
    final Path configDir = appPaths.getConfigDir();
    final Path installDir = appPaths.getInstallDir();

    optionsFile = configDir.resolve(vmOptions);
    Path localOptionsFile = null;
    try {
      // A failure while relativizing, or a null result, leaves the local file unset, so
      // createIfAbsent skips it.
      if (RepoPathResolver.relativize(installDir, configDir.toAbsolutePath()) != null) {
        localOptionsFile = installDir.resolve(localVmOption);
      }
    }
    catch (Throwable ignored) {
    }
    this.localOptionsFile = localOptionsFile;
  }

  public void createIfAbsent() {
    PathUtils.createFileIfAbsent(optionsFile);
    if (localOptionsFile != null)
      PathUtils.createFileIfAbsent(localOptionsFile);
  }

  @SneakyThrows
  public VmOptions load() {
    final VmOptions vmOptions = new VmOptions(optionsFile);
    if (Files.isRegularFile(optionsFile)) {
      final Properties properties = new Properties();
      try (final InputStream is = Files.newInputStream(optionsFile)) {
        properties.load(is);
      }

      final String settingsPropertyKey = Settings.getString("settings", (String) null);
      for (Object p : properties.keySet()) {
        String propertyName = p.toString();
        // A line "-Dfoo.bar=1" yields the key "-Dfoo.bar", which is stored as foo.bar; a plain
        // "foo.bar=1" is used as is.
        if (propertyName.startsWith("-D")) {
          propertyName = propertyName.substring("-D".length());
        }

        // An entry whose name equals the current "settings" setting value is skipped with a
        // warning.
        if (Objects.equals(propertyName, settingsPropertyKey)) {
          LoggerFactory.getLogger("vmoptions").warn("Ignoring " + propertyName + "-value in " + PathUtils.absolutePathString(optionsFile));
          continue;
        }

        String propertyValue = StringUtil.nullToEmpty(properties.getProperty(p.toString()));
        // A value wrapped in double quotes loses them, and a missing value becomes empty.
        propertyValue = StringUtil.stripSurrounding(propertyValue, '"');

        // do not override properties specified on command line
        if (System.getProperty(propertyName) == null) {
          System.setProperty(propertyName, propertyValue);
          vmOptions.put(propertyName, propertyValue);
        }
      }

      // Set only when the file existed, and never over a value already present.
      if (System.getProperty("java.net.preferIPv4Stack") == null) {
        System.setProperty("java.net.preferIPv4Stack", "true");
      }
    }

    vmOptions.markUnmodified();

    // When the fix setting is on, which is its default, a stored useSystemTheme entry is removed
    // from the saved file and from the system properties.
    if (Platform2.isMac() && Settings.getBoolean("fix.org.eclipse.swt.display.useSystemTheme", true)) {
      final Object value = vmOptions.get("org.eclipse.swt.display.useSystemTheme");
      if (value != null) {
        vmOptions.remove("org.eclipse.swt.display.useSystemTheme");
        vmOptions.save();

        System.getProperties().remove("org.eclipse.swt.display.useSystemTheme");
      }
    }

    vmOptions.setDefault("monospaceFont.name", UiResources.monospaceFontName);
    vmOptions.setDefault("monospaceFont.size", UiResources.defaultMonospaceSize);

    return vmOptions;
  }

}
