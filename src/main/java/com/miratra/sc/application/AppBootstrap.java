/*
 * Startup helpers for an SWT application. They copy default settings into the config directory,
 * point SWT and JNA at their native libraries, create the Display and optionally load
 * translations, and set up logging and debug flags. They also resolve a theme keyword into a skin
 * and check the Java runtime. Theme files can inherit from one another through an "extends" key,
 * which is resolved recursively and guarded by a set of already-loaded names. The instance methods
 * post notifications about unreadable settings files and start a deadlock detector thread. The
 * constructor registers the application name with Settings.
 */
package com.miratra.sc.application;

import com.sun.jna.Callback;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.management.OperatingSystemMXBean;
import com.miratra.app.gui.theme.DefaultSkinTheme;
import com.miratra.app.gui.theme.QPropertyTheme;
import com.miratra.app.gui.theme.SkinManager;
import com.miratra.app.gui.theme.SkinTheme;
import com.miratra.io.FileUtil;
import com.miratra.io.LineSeparator;
import com.miratra.io.PathUtils;

import bravarix.AdditionalFieldsProvider;
import bravarix.Assertions;
import bravarix.BugFileWriter;
import bravarix.ErrorDetailExtractor;
import bravarix.Casts;
import bravarix.CollectionUtil;
import bravarix.CompareUtil;
import bravarix.DebugFlags;
import bravarix.FilePredicates;
import bravarix.JavaInfo;
import bravarix.Localizer;
import bravarix.LogConfig;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.NotificationManager;
import bravarix.NotificationItem;
import bravarix.NotificationType;
import bravarix.PathCompleter;
import bravarix.Platform2;
import bravarix.ProcessRunner;
import bravarix.ResultCallback2;
import bravarix.ScaleUtil;
import bravarix.SearchPattern;
import bravarix.Settings;
import bravarix.StringUtil;
import bravarix.TaskbarSupport;
import bravarix.UiThread;
import bravarix.UserIdentity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppBootstrap {
  /**
   * Translations are loaded when the default locale's language equals this code, or when any i18n
   * setting is present.
   */
  private static final String chineseLanguageCode = "zh";

  /**
   * Copies a settings file of the same name from the defaults directory into the config directory,
   * but only when the config copy is missing.
   */
  protected static void migrateSettingsFile(String name, ApplicationPaths paths) {
    copySettingsFile(name, paths.getDefaultDir(), paths.getConfigDir());
  }

  protected static void copySettingsFile(String filename, Path defaultDir, Path configDir) {
    Path src = defaultDir.resolve(filename);
    Path target = configDir.resolve(filename);
    copyFileIfMissing(src, target);
  }

  protected static void copyFileIfMissing(@NotNull Path src, @NotNull Path target) {
    copyFile(src, target, false);
  }

  /**
   * With force false, an existing target is left alone. A source that is missing or is not a
   * regular file is skipped silently. Copy errors are logged, not thrown.
   */
  protected static void copyFile(@NotNull Path src, @NotNull Path target, boolean force) {
    if (!force && Files.exists(target)) {
      return;
    }

    if (!Files.isRegularFile(src)) {
      return;
    }

    try {
      FileUtil.copyFile(src, target, true);
    } catch (final IOException e1) {
      LoggerFactory.getLogger("settings").error("Error copying " + src + " to " + target, e1);
    }
  }

  @SneakyThrows
  public static void configureSwtLibraryPath(ApplicationPaths paths, Logger log) {
    // An explicitly set swt.library.path is respected: nothing is created or cleaned.
    if (System.getProperty("swt.library.path") != null) {
      return;
    }

    Path swtTempDir = paths.getConfigDir().toAbsolutePath().resolve("swt.tmp");
    if (Files.isDirectory(swtTempDir)) {
      // delete temp files older than one day
      final long currentMillis = System.currentTimeMillis();
      final long dayMillis = 24L * 60L * 60L * 1000L;
      // Cutoff timestamp one day before now. For example, now = 100,000,000 ms gives 100,000,000 -
      // 86,400,000 = 13,600,000; files modified earlier than that are deleted.
      final long oneDay = currentMillis - dayMillis;
      Files.walkFileTree(swtTempDir, new TempFileCleaner(swtTempDir, oneDay, log));
    }

    // Runs after the cleanup, so the directory also exists on a first start when it was absent.
    Files.createDirectories(swtTempDir);
    System.getProperties().put("swt.library.path", swtTempDir.toString());
  }

  public static Display createDisplay(ApplicationPaths paths) {
    // Passes a null i18nPath, so translations are never initialized through this entry point.
    return createDisplayAndLocalize(paths, AppBootstrap.class, null);
  }

  @Deprecated
  protected static Display createDisplayDeprecated(
      ApplicationPaths paths,
      @SuppressWarnings("unused") String i18nPath,
      @SuppressWarnings("unused") boolean checkTimestamps,
      Class<?> callerClass) {
    // The i18nPath and checkTimestamps arguments are ignored; localization is skipped because null
    // is passed.
    return createDisplayAndLocalize(paths, callerClass, null);
  }

  protected static Display createDisplayAndLocalize(ApplicationPaths paths, Class<?> callerClass, @Nullable String i18nPath) {
    String systemName = UserIdentity.getEmail();
    if (Platform2.isWindows()) {
      final Path installDir = paths.getRootDir();
      // On Windows the install root is appended after a hyphen, so two installations for the same
      // user get different display names.
      systemName += "-" + installDir;
    }

    final Display display;
    display = UiThread.createDisplay(systemName);

    final Locale defaultLocale = Locale.getDefault();
    String i18n = Settings.getProperty(Localizer.i18nSetting);
    // Translations need an i18nPath and, in addition, either a Chinese default locale or any value
    // for the i18n setting.
    if (i18nPath != null && (Objects.equals(chineseLanguageCode, defaultLocale.getLanguage()) || i18n != null)) {
      final String category = "sc.i18n";
      Logger log = LoggerFactory.getLogger(category);
      try {
        Localizer.initialize(callerClass, i18nPath, log);
      } catch (IOException e) {
        log.error(e.getMessage(), e);
        // A failure to load translations ends the process with exit status 0 after logging.
        System.exit(0);
      }
    }

    return display;
  }

  public static void initUi(ProcessRunner runner) {
    TaskbarSupport.setOverlayEnabled(true);
    TaskbarSupport.setBadgeEnabled(true);
    // Registers the process runner as the provider used by PathCompleter.
    PathCompleter.setProvider(runner);
  }

  @SneakyThrows
  public static void setUpLogging(ApplicationPaths paths, String logConfigResourcePath, @Nullable Path logFile) {
    final int slash = logConfigResourcePath.lastIndexOf("/");
    // Keeps only the last path segment of the resource, e.g. "/conf/log.xml" becomes "log.xml" in
    // the config directory.
    final String configFileName = slash >= 0 ? logConfigResourcePath.substring(slash + 1) : logConfigResourcePath;
    final Path logConfigFile = paths.getConfigDir().resolve(configFileName);
    // The bundled config is copied only when no regular file exists yet, so an edited local copy
    // is kept.
    if (!Files.isRegularFile(logConfigFile)) {
      final URL url = Assertions.notNull(Casts.getResource(AppBootstrap.class, logConfigResourcePath));
      FileUtil.downloadLines(url, logConfigFile, LineSeparator.SYSTEM);
    }
    if (logFile == null) {
      // Without an explicit log file, logs go to logs/log.txt under the config directory.
      logFile = paths.getConfigDir().resolve("logs/log.txt");
    }
    final Path logFileRoot = logFile.getParent();
    // The log file's parent directory must exist before the log configuration is built around it.
    Files.createDirectories(logFileRoot);
    final LogConfig slf4jConfig = new LogConfig(logConfigFile, logFile);
    BugFileWriter.install(paths.getConfigDir(), slf4jConfig, ErrorDetailExtractor.DEFAULT, AdditionalFieldsProvider.EMPTY);

    DebugFlags.initialize(paths.getConfigDir());
  }

  @SuppressWarnings({"unchecked", "rawtypes", "UseOfObsoleteCollectionType", "TypeParameterExplicitlyExtendsObject"})
  protected static String applyTheme(Display display, @Nullable String theme, @NotNull String lightDefault, @NotNull String darkFallback, @NotNull String darkDefault) {
    final Logger log = LoggerFactory.getLogger("theme");
    log.info("Loading theme " + theme);
    final SkinManager sm = new SkinManager(display);

    SkinTheme result = null;
    String preferredEditorTheme = null;
    if (theme != null) {
      if (theme.equals("light")) {
        theme = lightDefault;
        if (Platform2.isMac()) {
          setNativeDarkTheme(false, display, log);
        }
      } else if (theme.equals("dark")) {
        theme = darkFallback;
        if (Platform2.isMac()) {
          setNativeDarkTheme(true, display, log);
        }
      } else if (theme.equals("darkDefault")) {
        theme = darkDefault;
      } else if (theme.equals("auto")) {
        if (ScaleUtil.isDarkTheme(display)) {
          theme = Platform2.isWindows() ? darkFallback : darkDefault;
        } else {
          theme = null;
        }
      }

      if (theme != null) {
        // A fresh set per call; loadThemeProperties records loaded names in it to detect "extends"
        // cycles.
        final Set<String> stackedThemes = new HashSet<String>();
        final Properties themeProperties = loadThemeProperties(theme, log, stackedThemes);
        if (themeProperties != null) {
          preferredEditorTheme = themeProperties.getProperty("preferredEditorTheme");
          result = new QPropertyTheme(themeProperties);
        }
      }
    }

    // A null theme, "auto" on a light system, or a theme that failed to load all end up with the
    // default skin and a "light" editor theme.
    if (result == null) {
      result = new DefaultSkinTheme();
      preferredEditorTheme = "light";
    }
    sm.setTheme(result);
    return preferredEditorTheme;
  }

  protected AppBootstrap(@NotNull String appName) {
    Settings.setAppName(appName);
  }

  public static void logPaths(ApplicationPaths paths, Logger log) {
    log.info("application root: " + paths.getRootDir());
    log.info("defaults root   : " + paths.getDefaultDir());
    log.info("settings root   : " + paths.getConfigDir());
    log.info(".app directory  : " + paths.getAppBundleDir());
    // The distribution name is looked up and logged only on Linux.
    if (Platform2.isLinux()) {
      log.info("Linux version: " + describeLinuxVersion(log));
    }
  }

  @SneakyThrows
  protected final void extractJnaLibrary(@NotNull Path configDir, @NotNull Logger log) {
    System.setProperty("jna.nounpack", "true");
    final Path jnaTmp = configDir.resolve("jna-tmp");
    {
      FileUtil.deleteDirectory(jnaTmp, false, (Predicate<String>) new SearchPattern("*jnidispatch*", true)::matches, FilePredicates.DEFAULT);
    }
    final Path jnaJar = Casts.getJarPath(Callback.class);
    final StringBuilder b = new StringBuilder();
    try (ZipFile zipFile = new ZipFile(jnaJar.toFile())) {
      final Iterator<ZipEntry> entries = new ArrayList<ZipEntry>(Collections.list(zipFile.entries())).iterator();
      while (entries.hasNext()) {
        final ZipEntry entry = entries.next();
        final String name = entry.getName();
        if (!name.contains("jnidispatch")) {
          continue;
        }
        // Names that split into fewer than two pieces are skipped; the second-to-last piece is
        // compared with the platform prefix.
        final List<String> list = StringUtil.splitKeepDelims(name, "/", false);
        if (list.size() < 2) {
          continue;
        }
        final String parentFolder = list.get(list.size() - 2);
        if (parentFolder.equals(Platform.RESOURCE_PREFIX)) {
          final Path target = jnaTmp.resolve(name);
          final Path targetParent = target.getParent();
          Files.createDirectories(targetParent);
          // Appends one directory and a path separator per extracted entry, so the resulting path
          // ends with a separator.
          b.append(PathUtils.absolutePathString(targetParent));
          b.append(File.pathSeparator);
          try (OutputStream out = Files.newOutputStream(target)) {
            FileUtil.copyStream(zipFile.getInputStream(entry), out);
          } catch (FileNotFoundException e) {
            if (!Files.isRegularFile(target)) {
              throw e;
            }
          }
        }
      }
    }
    System.setProperty("jna.boot.library.path", b.toString());

    if (Platform2.isWindows()) {
      try {
        // Only UnsatisfiedLinkError is caught below; it is logged and printed, and the process
        // exits with status -1.
        if (Kernel32.INSTANCE == null) {
          throw new NullPointerException();
        }
        Kernel32.INSTANCE.SetErrorMode(0);
      } catch (UnsatisfiedLinkError e) {
        log.error(e.getMessage(), e);
        System.err.println("JNA could not be initializied.");
        System.exit(-1);
      }
    }
  }

  /**
   * Touches several platform management beans, including com.sun.management.OperatingSystemMXBean.
   * A NoClassDefFoundError prints a message and exits with status 0, and so does a runtime older
   * than requiredMajor according to JavaInfo.isAtLeast.
   */
  protected final void checkJavaVersion(String requiredMajor) {
    {
      // check whether we have the Oracle Runtime
      try {
        ManagementFactory.getGarbageCollectorMXBeans();
        ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
        ManagementFactory.getRuntimeMXBean();
        ManagementFactory.getThreadMXBean();
      } catch (NoClassDefFoundError e) {
        System.err.println("Please use a Java Runtime Environment from Oracle, version " + requiredMajor + " or newer.");
        System.exit(0);
      }
    }

    // check for the required Java version
    if (!JavaInfo.isAtLeast(requiredMajor)) {
      System.err.println("A Java version " + requiredMajor + " or newer is required.");
      System.exit(0);
    }
  }

  /**
   * With no corrupt files, four sample notifications are submitted, but only when
   * debug.dummyNotifications is true. Otherwise a single warning lists the corrupt files' names,
   * sorted, with an id suffixed by whole seconds since the epoch. For example, 1,700,000,000,123
   * ms gives "settings-corrupt-1700000000".
   */
  protected void showSettingsErrors(NotificationManager target, Set<Path> corruptSettings) {
    if (corruptSettings.isEmpty()) {
      if (Settings.getBoolean("debug.dummyNotifications", false)) {
        new DummyErrorNotification(this, "error", null, "An error occurred js dfjs df jsdfj sdfjs dfsj df sdfsj f sdf lsfj ksdfk", NotificationType.ERROR, null, true, target).submit();
        new DummyWarningNotification(this, "warning", null, "Warning", NotificationType.WARNING, null, true, target).submit();
        // The target is passed both as the handler and as the host that later receives spawned
        // error notifications.
        new ActionNotification(this, "info", null, "Information", NotificationType.INFO, null, true, target, target).submit();
        NotificationItem autoDismissNotification = new AutoClosingInfoNotification(this, "auto-closing-info", null, "Auto-closing Info", NotificationType.INFO, null, true, target);
        autoDismissNotification.setState(3);
        autoDismissNotification.submit();
      }
    } else {
      final List<String> corruptSettingsNames = new ArrayList<String>(corruptSettings.size());
      for (final Path configFile : corruptSettings) {
        corruptSettingsNames.add(PathUtils.nameOf(configFile));
      }
      Collections.sort(corruptSettingsNames);
      new SettingsCorruptNotification(this, "settings-corrupt-" + (System.currentTimeMillis() / 1000), null, "Some settings could not be read.", NotificationType.WARNING, null, true, target, corruptSettings, corruptSettingsNames).submit();
    }
  }

  protected void startDeadlockDetector(Display display, Logger log) {
    // Enabled by the log.deadLocks setting, which defaults to whether debug mode is on.
    if (!Settings.getBoolean("log.deadLocks", DebugFlags.isDebug())) {
      return;
    }
    final Thread detector = new DeadlockDetector(this, "deadlock-detector", display, log);
    // A daemon thread, so the detector does not keep the JVM alive on exit.
    detector.setDaemon(true);
    detector.start();
  }

  @Nullable
  private static Properties loadThemeProperties(String theme, Logger log, Set<String> stackedThemes) {
    final Properties result = new Properties();
    {
      final Path themeFile = PathUtils.parsePathOrNull(theme);
      if (themeFile != null && themeFile.isAbsolute() && Files.isRegularFile(themeFile)) {
        try (final InputStream data = Files.newInputStream(themeFile)) {
          result.load(data);
        } catch (IOException | IllegalArgumentException e) {
          log.error("Error loading theme file " + themeFile, e);
          return null;
        }
        stackedThemes.add(theme);
      } else {
        try (final InputStream data = Casts.openResource("/" + theme)) {
          result.load(data);
        } catch (IOException e) {
          log.error("Error loading theme resource " + theme, e);
          return null;
        }
      }
    }
    final String parentThemeFileName = result.getProperty("extends");
    if (parentThemeFileName != null) {
      // A parent already in stackedThemes is logged and skipped, but the "extends" key is still
      // removed.
      if (stackedThemes.contains(parentThemeFileName)) {
        log.error("Cyclic dependency ignored: " + parentThemeFileName);
      } else {
        final Properties parentTheme = loadThemeProperties(parentThemeFileName, log, stackedThemes);
        if (parentTheme != null) {
          for (final Map.Entry<Object, Object> entry : parentTheme.entrySet()) {
            final Object key = entry.getKey();
            // Child keys take precedence. For example, child {color=red} merged with parent
            // {color=blue, size=10} gives {color=red, size=10}.
            if (result.get(key) == null) {
              result.put(key, entry.getValue());
            }
          }
        }
      }
      // Dropped so the merged properties passed to QPropertyTheme carry no "extends" key.
      result.remove("extends");
    }
    return result;
  }

  /**
   * Lists threads sorted by name, skipping threads with an empty stack. Each frame is printed on
   * its own tab-indented line.
   */
  static String dumpThreads() {
    final StringBuilder dump = new StringBuilder(10_000);
    dump.append("Thread-dump:\n");

    final Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
    final List<Thread> threads = CollectionUtil.sorted(allStackTraces.keySet(), ((t1, t2) -> CompareUtil.compare(t1.getName(), t2.getName())));
    for (Thread thread : threads) {
      final StackTraceElement[] stackTrace = allStackTraces.get(thread);
      if (stackTrace.length == 0) {
        continue;
      }
      dump.append(thread.getName());
      dump.append(":\n");
      appendStackTrace(stackTrace, dump);
    }

    return dump.toString();
  }

  private static void appendStackTrace(StackTraceElement[] stackTrace, StringBuilder sb) {
    for (StackTraceElement element : stackTrace) {
      sb.append("\t");
      sb.append(element.toString());
      sb.append("\n");
    }
  }

  /**
   * Calls setTheme(boolean) on SWT's internal Cocoa OS class through the Display's class loader.
   * Reflection avoids a compile-time reference to that class; any reflection failure is only
   * logged.
   */
  private static void setNativeDarkTheme(boolean darkMode, Display display, Logger log) {
    try {
      ClassLoader cl = display.getClass().getClassLoader();
      Class<?> cls = cl.loadClass("org.eclipse.swt.internal.cocoa.OS");
      Method m = cls.getDeclaredMethod("setTheme", Boolean.TYPE);
      m.invoke(null, darkMode);
    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      log.error(e);
    }
  }

  private static String describeLinuxVersion(Logger log) {
    final ResultCallback2<String> result = new ResultCallback2<String>();
    // Tries DISTRIB_DESCRIPTION in /etc/lsb-release first and PRETTY_NAME in /etc/os-release
    // second. It returns "?" when neither yields a value.
    if (!readOsReleaseField(Paths.get("/etc/lsb-release"), "DISTRIB_DESCRIPTION", log, result) && !readOsReleaseField(Paths.get("/etc/os-release"), "PRETTY_NAME", log, result)) {
      return "?";
    }
    return result.get();
  }

  /**
   * Returns false for a missing key, a missing file (logged as info) or any other read error
   * (logged as a warning). On success it stores the value in result and returns true.
   */
  private static boolean readOsReleaseField(Path osReleaseFile, String pretty, Logger log, ResultCallback2<String> result) {
    try {
      final Map<String, String> values = readKeyValueFile(osReleaseFile, log);
      final String value = values.get(pretty);
      if (value == null) {
        return false;
      }
      result.set(value);
      return true;
    } catch (FileNotFoundException e) {
      log.info("File " + osReleaseFile + " not found.");
      return false;
    } catch (IOException e) {
      log.warn("Error reading " + osReleaseFile, e);
      return false;
    }
  }

  /**
   * Splits each line at the first "=", trims both sides and strips surrounding double quotes from
   * the value. For example, NAME="Some Linux" gives NAME → Some Linux. Lines without "=" or with a
   * blank key, including empty lines, are warned about and skipped. A repeated key keeps its last
   * value.
   */
  private static Map<String, String> readKeyValueFile(Path file, Logger log) throws IOException {
    final Map<String, String> values = new HashMap<String, String>();
    try (final BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
      String line = reader.readLine();
      while (line != null) {
        final String[] split = line.split("=", 2);
        if (split.length != 2) {
          log.warn("In file '" + file + "' following unexpected line is ignored: " + line);
        } else {
          final String key = split[0].trim();
          if (key.length() == 0) {
            log.warn("In file '" + file + "' following unexpected line is ignored: " + line);
          } else {
            final String value = StringUtil.stripSurrounding(split[1].trim(), '"');
            values.put(key, value);
          }
        }
        line = reader.readLine();
      }
    }
    return values;
  }
}
