/*
 * Entry point of the updater process. runUpdater checks and parses its arguments, sets up logging
 * under the updater directory, consumes the handle file, then creates the display and the
 * UpdateDialog. A job on the task runner waits until the application's instance lock is held and
 * any given process has gone, then starts Updater2 with that lock. Meanwhile the calling thread
 * runs the UI loop. Subclasses supply the step image, the lock path, the way to stop a running
 * instance, and preparation done before the dialog exists.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Arrays;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import com.miratra.io.PathUtils;
import com.miratra.sc.application.AppBootstrap;
import com.miratra.sc.application.ApplicationPaths;

/**
 * @noinspection unused
 */
public abstract class Updater {
  private final BuildInfo context;

  @NotNull
  public abstract Image getImage();

  protected abstract Path getLockPath(ApplicationPaths paths);

  protected abstract void stopRunningInstance(ApplicationPaths paths);

  protected abstract void prepare();

  protected Updater(@NotNull BuildInfo context) {
    this.context = context;
  }

  public void runUpdater(String[] args) throws IOException {
    // The arguments are: installation, target build, handle file, settings directory, an optional
    // file to delete, and an optional process id to wait for. The target build must parse as an
    // int, and that parse happens before the try.
    if (args.length >= 4 && args.length <= 6) {
      Path installation = Paths.get(args[0]);
      int targetBuild = Integer.parseInt(args[1]);
      Path handleFile = Paths.get(args[2]);
      Path settingsDir = Paths.get(args[3]);
      if (args.length >= 5) {
        Files.deleteIfExists(Paths.get(args[4]));
      }
      Long processId = null;
      if (args.length >= 6) {
        try {
          processId = Long.parseLong(args[5]);
        } catch (NumberFormatException e) {
          // an unparsable process id means there is no process to wait for
        }
      }
      AppInfo.registerUpdater(context, LoggerFactory.getLogger("smartgit.update"), "?");
      ApplicationPaths applicationPaths = ApplicationPaths.create(context.getReleaseVersion(), settingsDir);
      Path updaterRoot = InstallationUpdater.getUpdaterDirectory(settingsDir);
      ApplicationPaths updaterPaths = ApplicationPaths.create(updaterRoot, updaterRoot, settingsDir);
      Path logFile = updaterRoot.resolve("sy-log.txt");
      System.setProperty("syupdater.root", PathUtils.absolutePathString(updaterRoot));
      AppBootstrap.setUpLogging(updaterPaths, "/miratra/sy-updater.logger.properties", updaterRoot.resolve("sy-log.txt"));
      Logger log = LoggerFactory.getLogger("updater");
      log.info("\"" + installation + "\" " + targetBuild + " \"" + handleFile + "\" \"" + settingsDir + "\"");
      SystemDiagnostics.logSystemProperties(log);
      log.info("Environment variables:");
      SystemDiagnostics.logEnvironmentVariables(log);
      try {
        // A handle file that cannot be deleted leaves a failure file and returns without any UI,
        // unless the "updater.ignoreHandle" setting is true. That setting defaults to true only
        // when strict checks are off.
        if (!PathUtils.deleteQuietly(handleFile) && !Settings.getBoolean("updater.ignoreHandle", !DebugFlags.strictChecks)) {
          log.error("Handle file '" + handleFile + "' could not be found or deleted.");
          InstallationUpdater.writeFailureFile("handle file could not be found/deleted", updaterRoot, null);
          return;
        }
        ProcessRunner taskRunner = new BackgroundProcessRunner();
        AppBootstrap.logPaths(updaterPaths, log);
        if (Platform2.isLinux()) {
          // Set before the display is created.
          System.setProperty("org.eclipse.swt.display.useSystemTheme", "false");
        }
        Display display = AppBootstrap.createDisplay(updaterPaths);
        AppBootstrap.initUi(taskRunner);
        // prepare runs after the display and UI setup but before the dialog exists.
        prepare();
        log.info("Updater Root: " + updaterPaths.getRootDir());
        log.info("Application Root: " + applicationPaths.getRootDir());
        log.info("Settings: " + applicationPaths.getConfigDir());
        log.info("Installation: " + installation);
        log.info("Target Build: " + targetBuild);
        log.info("Source Build: " + BuildInfo.getInstance().getBuildNumber());
        log.info("Source Major Version: " + BuildInfo.getInstance().getReleaseVersion());
        SystemDiagnostics.logSystemProperties(log);
        log.info("Environment variables:");
        SystemDiagnostics.logEnvironmentVariables(log);
        SystemDiagnostics.logClassPath(InstallationUpdater.class.getClassLoader(), log);
        SystemDiagnostics.logJvmInfo(log);
        // Creating the dialog opens its window.
        UpdateDialog dialog = new UpdateDialog(taskRunner, display, this);
        final Long pid = processId;
        taskRunner.run(() -> {
          adjustOwner(updaterRoot, log);
          Path lockPath = getLockPath(applicationPaths);
          InstanceLock lock = new InstanceLock(lockPath);
          // If the lock is free at once, no instance holds it. Outside development mode this is an
          // error, because a running instance using these settings is expected.
          boolean acquired = lock.tryAcquire(true);
          if (acquired && !DebugFlags.development) {
            InstallationUpdater.writeFailureFile("could not detect running instance", updaterRoot, null);
            dialog.showErrorAndExit(null, "Update failed", "Could not detect running " + UserIdentity.getName() + " instance.",
              "There should be a running instance using settings at '" + applicationPaths.getConfigDir() + "'.");
            return;
          }
          if (!acquired) {
            // Stopping the instance is submitted as a separate task, and this job then polls the
            // lock.
            taskRunner.run(() -> stopRunningInstance(applicationPaths));
            int attempts = 0;
            int retries = 0;
            while (!lock.tryAcquire(true)) {
              // The loop polls with Monitor2.sleep(1.0): attempts 1 to 29 sleep, and the 30th
              // reports a failure. That report exits unless the user chooses Retry, and the
              // counter then restarts for another 30 attempts. retries only numbers the failure
              // files.
              if (++attempts < 30) {
                Monitor2.sleep(1.0);
                continue;
              }
              attempts = 0;
              log.error("Could not obtain application lock.");
              InstallationUpdater.writeFailureFile("could not obtain application lock (retry #" + retries + ")", updaterRoot, null);
              retries++;
              dialog.reportFailure("Could not exit " + UserIdentity.getName() + " automatically.",
                "If " + UserIdentity.getName()
                + " is still running, please exit it manually and click Retry.\n\nNote: Anti-viral tools or firewalls might block communication between this updater-process and "
                + UserIdentity.getName()
                + "; you may also try to adjust the configuration of these tools.\n\nIf the problem persists, please contact "
                + UserIdentity.getSupportContact() + ".");
            }
          }
          // If a process id was given, the same 30-attempt polling waits until no process with
          // that id remains.
          if (pid != null) {
            log.info("Waiting for process " + pid + " to shutdown");
            int attempts = 0;
            int retries = 0;
            while (!ProcessHandle.allProcesses().noneMatch(handle -> handle.pid() == pid.longValue())) {
              if (++attempts < 30) {
                Monitor2.sleep(1.0);
                continue;
              }
              attempts = 0;
              log.error("Could not obtain application lock.");
              InstallationUpdater.writeFailureFile("waiting for process shutdown failed (retry #" + retries + ")", updaterRoot, null);
              retries++;
              dialog.reportFailure("Could not exit " + UserIdentity.getName() + " automatically.",
                UserIdentity.getName() + " seems to be still running with process ID " + pid
                + ". Please confirm that this is actually a " + UserIdentity.getName()
                + " process, then kill this process and retry.");
            }
          }
          // The update starts only after the lock is held and the process is gone, and the held
          // lock is passed to Updater2.
          dialog.startJob(new Updater2(installation, targetBuild, lock, logFile, updaterRoot, dialog.createView(), taskRunner));
        });
        UiThread.runLoop();
        // runLoop returns once the UI loop ends, and the process then exits with 0.
        System.exit(0);
      } catch (Throwable e) {
        // Any throwable, including one from the UI loop, is logged and recorded in a failure file
        // before exit code 1.
        log.error(e.getMessage(), e);
        InstallationUpdater.writeFailureFile("unexpected error: " + e, updaterRoot, null);
        System.exit(1);
      }
      return;
    }
    System.err.println("Invalid arguments: " + Arrays.asList(args));
    System.exit(20);
  }

  // Gives the directory the owner and group of the files the running code was loaded from.
  private void adjustOwner(@NotNull Path directory, @NotNull Logger log) {
    // On Windows no ownership is changed.
    if (Platform2.isWindows()) {
      return;
    }
    try {
      Path classSource = Casts.getJarPath(getClass());
      if (classSource != null) {
        PosixFileAttributes attributes = Files.readAttributes(classSource, PosixFileAttributes.class);
        InstallationUpdater.changeOwnership(directory, attributes.owner(), attributes.group(), true);
      } else {
        log.info("Could not determine class source.");
      }
    } catch (IOException e) {
      // IO errors are logged here and not rethrown.
      log.error(e.getMessage(), e);
    }
  }
}
