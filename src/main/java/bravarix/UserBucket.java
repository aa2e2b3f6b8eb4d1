package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public final class UserBucket {
  private UserBucket() {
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
