/*
 * Starts the application from the command line: it reads an optional file to blame plus an
 * optional anchor commit, encoding and line number, prepares the config directory, VM options and
 * logging, then builds the SWT display and theme on the calling thread. The rest of startup runs
 * on a ProcessRunner thread while the calling thread stays in the UI loop; when that loop ends the
 * process exits with 0. The background startup first takes a single-instance lock, and if another
 * instance holds it, the blame request is handed to that instance through BlameServer and this
 * process exits. With the lock held it loads settings, starts a command server, runs the setup,
 * license and beta checks, builds an AppContext and posts the tray icon, main frame and viewer to
 * the UI thread. The installation field is set by prepareDirectories inside run and is read later
 * by launch and startApplication, so run must call prepareDirectories before launch.
 */
package com.miratra.bravarix;

import com.miratra.app.gui.theme.ThemeColors;
import com.miratra.io.DefaultPathMapper;
import com.miratra.io.PathMapper;
import com.miratra.io.PathUtils;
import com.miratra.sc.application.AppBootstrap;
import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.ApplicationStarter;
import com.miratra.sc.application.BugReporter;
import com.miratra.sc.application.SslConfigurator;
import com.miratra.sc.application.VmOptionsFile;

import bravarix.AbstractNodeSelector;
import bravarix.Action;
import bravarix.ActionContext;
import bravarix.ApplicationSettings;
import bravarix.Assertions;
import bravarix.BlameCommand;
import bravarix.BlameServer;
import bravarix.BooleanFlag;
import bravarix.BrowserLauncher;
import bravarix.BugFileWriter;
import bravarix.BuildInfo;
import bravarix.ClassPathBuilder;
import bravarix.CommandServer;
import bravarix.ConfigException;
import bravarix.CrashReportingPage;
import bravarix.DebugFlags;
import bravarix.BravaRixTheme;
import bravarix.BravaRixView;
import bravarix.DesktopUrlOpener;
import bravarix.Dialogs;
import bravarix.DiffColorScheme2;
import bravarix.Environment;
import bravarix.ExitCommand;
import bravarix.InstallationUpdater;
import bravarix.InstanceLock;
import bravarix.LicenseFileBase;
import bravarix.LicenseInfo;
import bravarix.LicenseProvider;
import bravarix.LogLevel;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.Monitor2;
import bravarix.NewWindowAction;
import bravarix.PingCommand;
import bravarix.Platform2;
import bravarix.GlobalSettings;
import bravarix.ProcessRunner;
import bravarix.ProgressMonitor;
import bravarix.Repository2;
import bravarix.ServerUtils;
import bravarix.NotificationManager;
import bravarix.Settings;
import bravarix.SettingsPage;
import bravarix.ShortcutsHelper;
import bravarix.ShutdownHooks;
import bravarix.SshLogSink;
import bravarix.SystemDiagnostics;
import bravarix.TableModel;
import bravarix.TempDirectory;
import bravarix.ThemeColor;
import bravarix.ThreadDumper;
import bravarix.ThreadProcessRunner;
import bravarix.TrayIcon;
import bravarix.TrayIconFactory;
import bravarix.UiThread;
import bravarix.UpdatePrefs;
import bravarix.AppInfo;
import bravarix.UsageState;
import bravarix.UserIdentity;
import bravarix.VmOptions;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BravaRixStarter extends ApplicationStarter {

  /**
   * Product-wide settings root; migrateSettings resolves older versioned settings folders such as
   * "4.1" or "3" beneath it.
   */
  private final Path settingsDir;

  /**
   * The three option specs are assigned in configureOptions and read back in run; they stay null
   * until the parser has been configured.
   */
  private OptionSpec anchorCommitOption;
  private OptionSpec encodingOption;
  private OptionSpec lineNumberOption;
  /**
   * VM options loaded by prepareDirectories; launch passes it to configureDisplay and
   * startApplication stores it in the AppContext.
   */
  private VmOptions installation;

  /**
   * The identity strings are registered before anything else runs, because later dialogs and log
   * lines take the product name from UserIdentity.getEmail().
   */
  public BravaRixStarter(String[] args) {
    super("bravarix", args);

    UserIdentity.initialize(
        "BravaRix",
        "BravaRix",
        "bravarix@vendor.example",
        "sales@vendor.example",
        "vendor",
        "vendor");
    this.settingsDir = ApplicationPaths.getProductPath();
  }

  @Override
  protected void configureOptions(@NotNull OptionParser optionParser) {
    // The base options are registered first, so the three added here extend the inherited parser
    // rather than replace it.
    super.configureOptions(optionParser);

    this.anchorCommitOption = optionParser.accepts("anchor-commit", "optional commit to open the log for")
        .withRequiredArg().describedAs("commit");
    this.encodingOption = optionParser.accepts("encoding", "optional encoding, for example 'UTF-8'")
        .withRequiredArg().describedAs("encoding");
    // Because of ofType(Integer.class), a non-numeric value fails option parsing and never reaches
    // createBlameRequest.
    this.lineNumberOption = optionParser.accepts("line-number", "optional line number to focus")
        .withRequiredArg().describedAs("line number").ofType(Integer.class);
  }

  @Override
  protected void run(@NotNull OptionSet options) {
    checkJavaVersion("1.8");

    final ApplicationPaths appPaths = ApplicationPaths.create(BuildInfo.getInstance().getReleaseVersion(), settingsDir);
    final VmOptionsFile vmOptionsFile = new VmOptionsFile(appPaths,
        "bravarix.properties",
        "bravarix.vmoptions");
    // The license starts out pointing at the default directory; prepareDirectories then repoints
    // it to the config directory.
    final LicenseInfo licenseInfo = LicenseInfo.create(appPaths.getDefaultDir(), "license", LicenseProvider.NONE);
    // This must come before launch because it fills the installation field, and before initLogging
    // because it creates the config directory if it is missing.
    prepareDirectories(appPaths, vmOptionsFile, licenseInfo);

    initLogging(appPaths);

    AppInfo.registerUpdater(BuildInfo.getInstance(), LoggerFactory.getLogger(
        "bravarix.update"), BravaRixUpdater.class.getName());
    TempDirectory.initialize(LoggerFactory.getLogger("bravarix.system"));
    ThreadDumper.startIfEnabled(BuildInfo.getInstance());

    // A help-only request prints the help and returns without creating a display or taking the
    // instance lock.
    if (isHelpOnly(options)) {
      printHelp();
    } else {
      final PathMapper pathVars = createPathVariables(appPaths);
      // Each valueOf returns null when its option is absent, so the commit, encoding and line
      // number may all reach BlameArguments as null.
      launch(appPaths, licenseInfo, createBlameRequest(options,
          (String) options.valueOf(anchorCommitOption),
          (String) options.valueOf(encodingOption),
          (Integer) options.valueOf(lineNumberOption)), pathVars);
    }
  }

  /**
   * The non-option arguments decide the file: none gives a null file (the viewer opens empty),
   * exactly one is used as the path, and two or more, for example "a.txt b.txt", print an error
   * and exit with -1. An IllegalArgumentException from BlameArguments.create is reported as an
   * unsupported encoding. The return null lines after System.exit only satisfy the compiler, since
   * exit never returns normally.
   */
  @NotNull
  private BlameArguments createBlameRequest(@NotNull OptionSet options,
      @Nullable String anchorCommit,
      String encodingName,
      Integer lineNumber) {
    final String fileToBlame;
    final List<?> nonOptionArguments = options.nonOptionArguments();
    if (nonOptionArguments.isEmpty()) {
      fileToBlame = null;
    } else if (nonOptionArguments.size() > 1) {
      System.err.println("Please specify at most one file to blame");
      System.exit(-1);
      return null;
    } else {
      fileToBlame = (String) nonOptionArguments.get(0);
    }
    final BlameArguments ret;
    try {
      ret = BlameArguments.create(fileToBlame, encodingName, anchorCommit, lineNumber);
    } catch (IllegalArgumentException ignored) {
      System.err.println("Unsupported encoding '" + encodingName + "'");
      System.exit(-1);
      return null;
    }
    return ret;
  }

  /**
   * Runs on the starting thread, which becomes the UI thread: it creates the display and the
   * UI-wide singletons, hands startApplication to the process runner, and then blocks in the UI
   * loop.
   */
  private void launch(@NotNull ApplicationPaths appPaths,
      @NotNull LicenseInfo licenseInfo,
      @NotNull BlameArguments blameArguments,
      PathMapper pathVars) {
    final Logger logger = LoggerFactory.getLogger("bravarix.system");

    // The SWT library path is configured before the Display is created on the next lines.
    configureSwtLibraryPath(appPaths, logger);

    final Display display = createDisplayDeprecated(appPaths,
        "bravarix.handles",
        BuildInfo.getInstance().isTrial(),
        AppBootstrap.class);
    BravaRixTheme.applyTheme(display);
    // Reads the installation field set earlier by prepareDirectories.
    configureDisplay(installation, display);

    final ThemeColors themeColors = new ThemeColors(display);
    AbstractNodeSelector.registerColors(themeColors);

    applyTheme(display,
        null,
        "light-theme.properties",
        "dark-theme.properties",
        "dark-default-theme.properties");

    DiffColorScheme2.setDefaultColors(
        new ThemeColor(255, 180, 180),
        new ThemeColor(190, 240, 190),
        new ThemeColor(200, 200, 255));

    // startApplication reports every progress text and step to this monitor.
    final ProgressMonitor progressMonitor = ProgressMonitor.NONE;
    final ProcessRunner processRunner = new ThreadProcessRunner();

    TableModel.initialize(display);

    initUi(processRunner);
    AppIcons.init();

    startDeadlockDetector(display, logger);

    BrowserLauncher.setInstance(new DesktopUrlOpener(processRunner));

    // startApplication runs off the UI thread, so most of its UI work is posted through
    // UiThread.runLater or runSync.
    processRunner.execute(() -> {
      try {
        startApplication(appPaths,
            licenseInfo,
            blameArguments,
            display,
            processRunner,
            progressMonitor,
            pathVars);
      } catch (Exception e) {
        // Any startup exception is reported first; then the shutdown and exit run synchronously on
        // the UI thread, which ends the loop with status -1.
        Assertions.report(e);
        UiThread.runSync(() -> {
          UiThread.shutdown();
          System.exit(-1);
        });
      }
    });

    // Blocks here handling UI events until UiThread.shutdown is called; if the loop returns
    // without an earlier exit, the process ends with 0.
    UiThread.runLoop();

    System.exit(0);
  }

  /**
   * Startup steps after the display exists, in this order: single-instance handling, environment
   * setup, settings, command server, setup and license checks, AppContext, then UI creation and
   * the update check. Several branches end the process directly with System.exit.
   */
  private void startApplication(@NotNull ApplicationPaths appPaths,
      @NotNull LicenseInfo licenseInfo,
      BlameArguments blameArguments,
      @NotNull Display display,
      @NotNull ProcessRunner processRunner,
      ProgressMonitor progressMonitor,
      PathMapper pathVars) throws IOException {
    progressMonitor.setText("Trying to find a running instance...");

    final Path updaterDir = InstallationUpdater.getDefaultUpdaterDirectory();
    if (InstallationUpdater.consumeElevationCheck(updaterDir)) {
      // After an upgrade, terminate the application if it has been started elevated.
      checkElevation();
    }

    final Path lockPath = BlameServer.getLockPath(appPaths);
    final InstanceLock lock = new InstanceLock(lockPath);
    // If the lock is taken, exitRunningInstance is enabled and DebugFlags.isDebug() is false, the
    // running instance is asked to exit, and after a one-second pause the lock is tried once more.
    boolean gotLock = lock.tryLock(true, false);
    if (!gotLock) {
      if (!DebugFlags.isDebug() && Settings.getBoolean("exitRunningInstance", false)) {
        BlameServer.sendExit(appPaths);
        // give the other instance time to exit
        Monitor2.sleep(1.0);
        gotLock = lock.acquire(true);
      }
    }
    progressMonitor.step(1, 10);
    // Still without the lock, the blame request is forwarded to the running instance; success
    // means this process exits with 0. Otherwise the lock is tried once more with the second flag
    // true, and if that also fails a blocking dialog naming the lock file is shown and the process
    // exits with -1.
    if (!gotLock) {
      progressMonitor.setText("Trying to connect to running instance...");
      if (BlameServer.runBlame(blameArguments, appPaths)) {
        UiThread.shutdown();
        System.exit(0);
        return;
      } else {
        gotLock = lock.tryLock(true, true);
        if (!gotLock) {
          final String appId = UserIdentity.getEmail();
          Dialogs.showBlocking("dgApplicationStarterAlreadyRunning",
              appId,
              "It seems that " + appId + " is already running.",
              "Instead of running separate instances you can open multiple project windows in " + appId + ".\n\n" +
                  "If you are sure that no " + appId + " instance is running any more you should delete the lock file\n" +
                  PathUtils.absolutePathString(lockPath),
              false,
              UiThread.getActionContext()
                  .getParent());

          UiThread.shutdown();
          System.exit(-1);
          return;
        }
      }
    }

    // These steps run only once this process holds the lock, and they come before settings are
    // loaded.
    final Logger startupLogger = LoggerFactory.getLogger("bravarix.startup");
    extractJnaLibrary(appPaths.getConfigDir(), startupLogger);

    enableSslSettings();

    initErrorReporting(processRunner);

    configureClassPath(appPaths);

    initGitConfig();
    setupSshLogging(appPaths);

    progressMonitor.setText("Loading settings...");

    // This set is passed to ApplicationSettings and afterwards to showSettingsErrors.
    final HashSet<Path> oldVersionsUsed = new HashSet<Path>();
    final ApplicationSettings settings = new ApplicationSettings(oldVersionsUsed, appPaths, pathVars);
    final GlobalSettings preferences = settings.getPreferences();
    BugFileWriter.setEnvironment(preferences);
    // Shortcut and text-theme setup touch the UI, so they are posted to the UI thread from this
    // background thread.
    UiThread.runLater(() -> {
      ShortcutsHelper.setup(new String[0]);
      preferences.getGlobalTextComponentSettings().updateTheme(display, null);
    });
    loadUserEmail();

    final NotificationManager services = new NotificationManager(settings.getPluginSettings());
    showSettingsErrors(services, oldVersionsUsed);

    progressMonitor.step(5, 10);

    progressMonitor.setText("Installing command server...");
    final CommandServer commandServer;
    // If the server cannot start, the error is logged, server state is cleaned up, and the rest of
    // startup is skipped.
    try {
      commandServer = BlameServer.startServer(appPaths, processRunner);
    } catch (IOException e) {
      startupLogger.error(e.getMessage(), e);
      ServerUtils.cleanup();
      return;
    }
    final ExitCommand exitCommand = new ExitCommand();
    // startServer may return null; then no commands are registered and commandPort below becomes
    // -1.
    if (commandServer != null) {
      commandServer.addCommand(exitCommand);
      commandServer.addCommand(new PingCommand());
    }

    initServices(settings, services, processRunner);

    final Path updaterTarget = InstallationUpdater.getUpdaterDirectory(updaterDir);
    final Boolean updated = InstallationUpdater.finishPreviousUpdate(
        appPaths.getConfigDir().resolve("updater-log.txt"), updaterTarget);

    checkBetaExpiry();

    // Tracing the branches: when setup did not just run, preferences are not selected and
    // send-stacktraces is set, the settings view selection is synced. In every other case, a false
    // CrashReportingPage.shouldPrompt ends the process with 0.
    final BooleanFlag showWelcome = new BooleanFlag();
    if (!runSetup(appPaths, licenseInfo, settings, showWelcome, processRunner)
        && !settings.getPreferences().isSelected() && !settings.getPreferences().isSendStacktracesUnset()) {
      settings.getPreferences().getSettingsView().setSelected(settings.getPreferences().isSelected());
    } else if (!CrashReportingPage.shouldPrompt(preferences)) {
      UiThread.shutdown();
      System.exit(0);
    }

    // Saved here so that a license agreement confirmed by runSetup is persisted before
    // runLicenseCheck, which may exit.
    settings.save();
    runLicenseCheck(licenseInfo, preferences, processRunner);

    progressMonitor.step(6, 10);

    final int commandPort = commandServer != null ? commandServer.getPort() : -1;
    final AppContext appContext = new AppContext(appPaths,
        licenseInfo,
        settings,
        installation,
        services,
        commandPort,
        processRunner,
        display);

    progressMonitor.setText("Creating tray icon...");

    // The tray icon and main frame are built on the UI thread; showTrayIcon does nothing outside
    // macOS, while setupMainFrame runs on every platform.
    UiThread.runLater(() -> {
          showTrayIcon(appContext, display);
          setupMainFrame(appContext);
        }
    );

    progressMonitor.step(7, 10);

    // BlameCommand is registered only after the AppContext exists, so incoming blame requests
    // always have a context to work with.
    if (commandServer != null) {
      exitCommand.setServer(appContext.getMainWindow());
      commandServer.addCommand(new BlameCommand(appContext));
    }

    writeInstallationMarker(appPaths, startupLogger);
    // The task below either goes to the scheduled upgrade or runs directly, as decided in
    // runWithUpdateCheck.
    runWithUpdateCheck(appContext,
        () -> UiThread.runLater(() -> {
              if (Platform2.isMac()) {
                UiThread.runSync(() -> new StartupTask(this, display, appContext, blameArguments).open());
              }

              // The welcome page opens only on a first run that completed setup, and only when the
              // configured URL contains "://".
              if (showWelcome.get()) {
                final String url = Settings.getString("setupFinishedUrl", "http://www.vendor.example/bravarix/tour");
                if (url.contains("://")) {
                  BrowserLauncher.open(url);
                }
              }

              // A viewer is always created; it opens a file only when one was given and PathUtils
              // can parse it, using its absolute path, the anchor commit and the line index.
              final BravaRixView viewer = createViewer(appContext, blameArguments);
              final String fileToBlame = blameArguments.getFile();
              if (fileToBlame == null) {
                return;
              }

              final Path file = PathUtils.parsePathOrNull(fileToBlame);
              if (file == null) {
                return;
              }
              viewer.openPath(file.toAbsolutePath(), blameArguments.getCommit(), blameArguments.getLineIndex());
            }
        ),
        updated,
        UiThread.getActionContext().getParent()
    );

  }

  /**
   * Returns at once for a usable license; otherwise it waits for the registration dialog's result
   * and then exits with 1 whatever that result was.
   */
  private void runLicenseCheck(LicenseInfo licenseInfo, GlobalSettings settings, ProcessRunner processRunner) {
    if (licenseInfo.isUsable()) {
      return;
    }
    new LicenseCheckTask(this, licenseInfo, settings, processRunner).getResult();
    UiThread.shutdown();
    System.exit(1);
  }

  @NotNull
  private BravaRixView createViewer(AppContext appContext, BlameArguments blameArguments) {
    // The charset comes from the --encoding value held in the blame arguments.
    final BravaRixView viewer = new BravaRixView(appContext, blameArguments.getCharset());
    viewer.setVisible(true);

    return viewer;
  }

  /**
   * Writes the line "executable=<path>" to bravarix.installation in the product settings folder,
   * overwriting any earlier file. If the folder cannot be created, or the platform is not Windows,
   * Linux or macOS, or macOS has no app bundle dir, nothing is written. A write failure is logged,
   * not thrown.
   */
  private void writeInstallationMarker(@NotNull ApplicationPaths appPaths, Logger logger) {

    // This local shadows the field but comes from the same ApplicationPaths.getProductPath() call.
    final Path settingsDir = ApplicationPaths.getProductPath();
    PathUtils.createDirectoriesQuietly(settingsDir);
    if (!Files.isDirectory(settingsDir)) {
      return;
    }


    // Remember the executable of this installation
    final Path ssh = settingsDir.resolve("bravarix.installation");

    final Path executable;
    if (Platform2.isWindows()) {
      executable = appPaths.getRootDir().resolve("bin/bravarix.exe");
    } else if (Platform2.isLinux()) {
      executable = appPaths.getRootDir().resolve("bin/bravarix.sh");
    } else if (Platform2.isMac()) {
      final Path appBundleDir = appPaths.getAppBundleDir();
      if (appBundleDir != null) {
        executable = appBundleDir.resolve("Contents/MacOS/BravaRix");
      } else {
        return;
      }
    } else {
      return;
    }
    try (final PrintWriter pathWriter = new PrintWriter(Files.newBufferedWriter(ssh))) {
      // Separators become forward slashes, so on Windows a root of C:\Apps\X is written as
      // "C:/Apps/X/bin/bravarix.exe".
      final String absolutePathString = PathUtils.absolutePathString(executable).replace(File.separatorChar, '/');
      pathWriter.println("executable=" + absolutePathString);
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Detects an elevated start by trying to create a temp file directly in %SystemRoot%. An
   * IOException means no write access, and startup continues; a file that is created is deleted, a
   * dialog is shown and the process exits with 1. Setting startup.elevationCheck to false skips
   * the check.
   */
  private void checkElevation() {
    final String no = Settings.getProperty("startup.elevationCheck");
    if (!Settings.parseBoolean(no, true)) {
      return;
    }

    // System root, like C:\Windows
    final Path sysRoot = PathUtils.parsePathOrNull(System.getenv("SystemRoot"));
    if (sysRoot == null) {
      Dialogs.showAsyncWithoutOption("dgApplicationStarterCouldNotDetermineSystemRoot",
          "Start Up",
          "Could not determine %SystemRoot% environment variable.",
          UserIdentity.getEmail() + " requires the system root to determine whether it's running elevated.",
          false,
          UiThread.getActionContext()
              .getParent());
      // Without a system root the check cannot run, so the process exits with 1 after the dialog
      // is queued.
      System.exit(1);
    }

    // Try on create a file in that directory - this should succeed for elevated processes
    final Path target;
    try {
      target = Files.createTempFile(sysRoot, "bravarix", "tmp");
    } catch (IOException ignored) {
      return;
    }
    if (Files.exists(target)) {
      PathUtils.deleteQuietly(target);
      Dialogs.showAsyncWithoutOption("dgApplicationStarterStartedWithElevation",
          "Start Up",
          UserIdentity.getEmail() + " has been started with elevation.",
          UserIdentity.getEmail() + " has detected that it's running in elevated mode which is not expected, " +
              "but may be the result of an upgrade. Please restart " + UserIdentity.getEmail() + " manually.",
          false,
          UiThread.getActionContext().getParent()
      );
      System.exit(1);
    }
  }

  /**
   * Points the license file at the config directory and creates that directory if it is missing,
   * exiting with -1 on failure. The result is null when the directory already existed, FALSE when
   * it was just created, or the migration result when a custom config allowed migration. The VM
   * options file is then created if absent and loaded into installation.
   */
  @Nullable
  private Boolean prepareDirectories(ApplicationPaths appPaths,
      VmOptionsFile vmOptionsFile,
      LicenseFileBase licenseFile) {
    final Path configDir = appPaths.getConfigDir();
    licenseFile.setDirectory(configDir);

    Boolean obtainUpgradeLicense = null;

    if (!Files.isDirectory(configDir)) {
      if (!PathUtils.createDirectoriesQuietly(configDir)) {
        System.err.println("Could not find/create directory \"" + PathUtils.absolutePathString(configDir) + "\"!");
        System.exit(-1);
      }
      obtainUpgradeLicense = Boolean.FALSE;

      if (appPaths.isCustomConfig()) {
        // try to take over the settings of an older version
        obtainUpgradeLicense = migrateSettings(appPaths, configDir);
      }
    }

    vmOptionsFile.createIfAbsent();
    installation = vmOptionsFile.load();

    return obtainUpgradeLicense;
  }

  private void initLogging(ApplicationPaths appPaths) {
    // Logging is configured from the bundled properties resource before the version, build,
    // environment and paths are logged.
    setUpLogging(appPaths, "/bravarix/logger.properties", null);

    final Logger logger = LoggerFactory.getLogger("bravarix.system");
    logger.info(UserIdentity.getEmail() + " version " + BuildInfo.getInstance().getFullVersion());
    logger.info(UserIdentity.getEmail() + " running build " + BuildInfo.getInstance().getBuildNumber());
    logEnvironment(logger);
    logPaths(appPaths, logger);
  }

  /**
   * Installs crash reporting: CrashReportConfig goes to BugFileWriter, and BugReporter gets the
   * version name, build number and the URL from the bug.report.url setting. Actions are made to
   * log their description, the class loader is registered for diagnostics, and shutdown hooks are
   * installed.
   */
  private void initErrorReporting(ProcessRunner processRunner) {
    BugFileWriter.setConfig(new CrashReportConfig(this, processRunner));
    final BuildInfo metaData = BuildInfo.getInstance();
    final int version = metaData.getBuildNumber();
    final String url = Settings.getString("bug.report.url", "https://www.vendor.example/api/bugreport/bravarix");
    BugReporter.install(
        metaData.getVersionName(),
        version,
        url,
        null,
        processRunner,
        false);
    Action.setPerformer((log, description) -> log.info(description));

    final Logger logger = LoggerFactory.getLogger("bravarix.system");
    SystemDiagnostics.registerClassLoader(BravaRixStarter.class.getClassLoader(), logger);

    ShutdownHooks.install();
  }

  private void configureClassPath(ApplicationPaths appPaths) {
    // On macOS nothing is added; elsewhere the install root, lib and bin are added, plus one extra
    // folder when not in debug mode.
    if (Platform2.isMac()) {
      return;
    }
    final Path rootDir = appPaths.getRootDir();
    final ClassPathBuilder classPathBuilder = ClassPathBuilder.getInstance();
    classPathBuilder.add(rootDir);
    classPathBuilder.add(rootDir.resolve("lib"));
    classPathBuilder.add(rootDir.resolve("bin"));
    if (!DebugFlags.isDebug()) {
      classPathBuilder.add(rootDir.resolve("src/base/components/file/lib"));
    }
  }

  /**
   * Loads the license, then, if the license agreement is not yet confirmed, runs the setup wizard
   * as a blocking task and exits with 1 when it is not confirmed. Returns true only when this call
   * confirmed the agreement; on a first run it also sets showWelcome from setup.showWelcomePage,
   * defaulting to true.
   */
  private boolean runSetup(ApplicationPaths appPaths,
      LicenseInfo licenseInfo,
      ApplicationSettings settings,
      BooleanFlag showWelcome,
      @NotNull ProcessRunner processRunner) {
    final GlobalSettings preferences = settings.getPreferences();
    final UsageState usage = preferences.getListSettings();
    licenseInfo.loadLicense();
    if (!settings.getPreferences().isLicenseAgreementConfirmed()) {
      // The first-run flag is read before the wizard runs.
      final boolean first = usage.isFirstRun();

      if (!new InstallationTask(this, appPaths, preferences, processRunner).isConfirmed()) {
        UiThread.shutdown();
        System.exit(1);
      }
      settings.getPreferences().setLicenseAgreementConfirmed(true);
      if (first) {
        showWelcome.set(Settings.getBoolean("setup.showWelcomePage", true));
      }
      return true;
    }
    return false;
  }

  /**
   * macOS only: installs the tray task with a settings page bound to the main window's menu
   * handler.
   */
  private void showTrayIcon(AppContext appContext, @NotNull Display display) {
    if (!Platform2.isMac()) {
      return;
    }

    final ActionContext actionContext = UiThread.getActionContext().getParent();
    final SettingsPage settingsPage = new SettingsPage(appContext.getMenuHandler(), actionContext);
    new TrayIconTask(this, appContext, actionContext, settingsPage).install(
        UserIdentity.getEmail(),
        appContext.getMainWindow(),
        display);
  }

  /**
   * Creates a tray icon for the main window on every platform, with a tooltip of the product name
   * and release date; its action opens a new window.
   */
  private void setupMainFrame(AppContext appContext) {
    final TrayIcon trayIcon = TrayIconFactory.create(appContext.getMainWindow(),
        AppIcons.getIcons(),
        null, appContext.getFileTree());
    trayIcon.setTooltip(UserIdentity.getEmail() + " " + BuildInfo.getInstance().getReleaseDate());
    trayIcon.setAction(new NewWindowAction(appContext));
  }

  /**
   * A null trial state means no expiry dialog; any non-null value is passed on as the beta flag.
   */
  private void checkBetaExpiry() {
    final Boolean beta = BuildInfo.getInstance().getTrialState();
    if (beta != null) {
      showMessageDialog("Beta Version Expired",
          "This beta version expired.",
          "Please download and install a new one or a release version.",
          "http://www.vendor.example/bravarix/preview",
          beta);
    }
  }

  /**
   * scheduleUpgrade runs on the UI thread through UiThread.call and receives the task. If it
   * returns true, the task is left to it; otherwise the pending update runs with upgradeLicense,
   * and the task runs here on the calling thread.
   */
  private void runWithUpdateCheck(@NotNull AppContext appContext, @NotNull Runnable task, @Nullable Boolean upgradeLicense, @NotNull ActionContext actionContext) {
    final UpdatePrefs updatePrefs = appContext.getConfig().getUpdateCheck();
    final InstallationUpdater updater = new InstallationUpdater(appContext.getProcessRunner());
    if (UiThread.call(() -> updater.scheduleUpgrade(
        appContext.getUpdater().getUpgradeSource(),
        task,
        BuildInfo.getInstance(),
        appContext.getCallback().getLicense(),
        updatePrefs,
        actionContext))) {
      return;
    }
    appContext.runUpdate(upgradeLicense);
    task.run();
  }

  /**
   * Exits with -1 unless beta is true and the user confirmed: beta false always exits, and beta
   * true with no confirmation also exits.
   */
  private void showMessageDialog(String title, String heading, String text, String url, boolean beta) {
    BooleanFlag confirm = new BooleanFlag();
    new ExpiredDialogFactory(title, heading, url, beta, text, confirm).getResult();
    if (!beta || !confirm.get()) {
      UiThread.shutdown();
      System.exit(-1);
    }
  }

  private void initGitConfig() {
    Repository2.init();
  }

  private void enableSslSettings() {
    if (Settings.getBoolean("http.ssl.noVerify", false)) {
      SslConfigurator.disableVerification();
    }
  }

  private void setupSshLogging(ApplicationPaths appPaths) throws IOException {
    // Logging defaults to on for trial builds or whenever not in debug mode; the
    // defaultConnectionLogging setting overrides that default.
    final boolean enableLogging = Settings.getBoolean("defaultConnectionLogging", BuildInfo.getInstance().isTrial() || !DebugFlags.isDebug());
    final PrintStream sshLog = enableLogging ?
        new PrintStream(Files.newOutputStream(appPaths.getConfigDir().resolve("git-ssh.log")))
        : null;
    if (sshLog != null) {
      addSink(new SshLogSink(sshLog, LogLevel.INFO));
      sshLog.flush();
    }
  }

  /**
   * Copies four single files first, then takes over the newest older version folder found. The ||
   * chain stops at the first folder that exists, so if both "4" and "3.3" exist, only "4" is
   * copied. Returns false when no older folder exists.
   */
  private boolean migrateSettings(ApplicationPaths appPaths, Path configDir) {
    migrateSettingsFile("accelerators.yml", appPaths);
    migrateSettingsFile("settings.yml", appPaths);
    migrateSettingsFile("ui-settings.yml", appPaths);
    migrateSettingsFile("ui-config.yml", appPaths);
    // take over the settings of the newest older version found
    return migrateYamlSettings(settingsDir.resolve("4.1"), configDir, true)
        || migrateYamlSettings(settingsDir.resolve("4"), configDir, true)
        || migrateXmlSettings(settingsDir.resolve("3.3"), configDir, true)
        || migrateXmlSettings(settingsDir.resolve("3.2"), configDir, true)
        || migrateXmlSettings(settingsDir.resolve("3"), configDir, true)
        || migrateXmlSettings(settingsDir.resolve("2"), configDir, true)
        || migrateXmlSettings(settingsDir.resolve("1"), configDir, true);
  }

  /**
   * Returns false when the folder is missing; otherwise copies the YAML settings, the license file
   * and, when properties is true, bravarix.properties into configDir.
   */
  private boolean migrateYamlSettings(Path installer8dir, Path configDir, boolean properties) {
    if (!Files.isDirectory(installer8dir)) {
      return false;
    }
    if (properties) {
      copySettingsFile("bravarix.properties", installer8dir, configDir);
    }
    copySettingsFile("accelerators.yml", installer8dir, configDir);
    copySettingsFile("notifications.yml", installer8dir, configDir);
    copySettingsFile("settings.yml", installer8dir, configDir);
    copySettingsFile("ui-settings.yml", installer8dir, configDir);
    copySettingsFile("license", installer8dir, configDir);
    return true;
  }

  /**
   * Same as migrateYamlSettings but for the XML-era file set, which also includes ui-config.xml.
   */
  private boolean migrateXmlSettings(Path installer4dir, Path configDir, boolean properties) {
    if (!Files.isDirectory(installer4dir)) {
      return false;
    }
    if (properties) {
      copySettingsFile("bravarix.properties", installer4dir, configDir);
    }
    copySettingsFile("accelerators.xml", installer4dir, configDir);
    copySettingsFile("notifications.xml", installer4dir, configDir);
    copySettingsFile("settings.xml", installer4dir, configDir);
    copySettingsFile("ui-config.xml", installer4dir, configDir);
    copySettingsFile("ui-settings.xml", installer4dir, configDir);
    copySettingsFile("license", installer4dir, configDir);
    return true;
  }

  private void initServices(final ApplicationSettings settings, final NotificationManager services, ProcessRunner processRunner) {

    final GlobalSettings preferences = settings.getPreferences();

    // Schedules the startup wipe of the temp folder registered by TempDirectory.initialize in run.
    preferences.getTempDirs().scheduleStartupWipe(TempDirectory.getTempDir(), services, processRunner);
  }

  /**
   * Reads user.email from the user's git config through Repository2 and uses it as the signature.
   * A missing value leaves the signature unchanged, and a ConfigException is only logged.
   */
  private void loadUserEmail() {
    final Logger logger = LoggerFactory.getLogger("bravarix.startup");
    try {
      final String email = Repository2.openUserConfig(Environment.fs).getString("user", null, "email");
      if (email == null) {
        return;
      }
      UserIdentity.setSignature(email);
    } catch (ConfigException e) {
      logger.error("error loading user config", e);
    }
  }

  /**
   * Maps placeholders to real folders: install root, settings dir, the app bundle when one exists,
   * and "~" to the user home.
   */
  private static PathMapper createPathVariables(ApplicationPaths appPaths) {
    final DefaultPathMapper pathVars = new DefaultPathMapper();
    pathVars.register("${bravarix.install}", appPaths.getRootDir());
    pathVars.register("${bravarix.settings}", appPaths.getConfigDir());
    final Path appBundleDir = appPaths.getAppBundleDir();
    if (appBundleDir != null) {
      pathVars.register("${bravarix.app}", appBundleDir);
    }
    pathVars.register("~", Settings.USER_HOME);
    return pathVars;
  }

  private static void logEnvironment(Logger logger) {
    SystemDiagnostics.logSystemProperties(logger);
    logger.info("Environment variables:");
    SystemDiagnostics.logEnvironmentVariables(logger);
    SystemDiagnostics.logClassPath(BravaRixStarter.class.getClassLoader(), logger);
    // Bytes are divided by 1024 twice, so 2147483648 bytes logs as "2048m".
    logger.info("Max memory: " + (Runtime.getRuntime().maxMemory() / 1024 / 1024) + "m");
    logger.info("Max processors: " + Runtime.getRuntime().availableProcessors());
    SystemDiagnostics.logJvmInfo(logger);
  }
}
