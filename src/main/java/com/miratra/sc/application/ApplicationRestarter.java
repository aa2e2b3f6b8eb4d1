/*
 * Restarts or exits the application and schedules restart reminders. The constructor picks a
 * platform-specific launcher command once. restart hands a task to the optional RestartHandler or
 * runs it directly; the task starts the launcher and then exits the JVM. scheduleRestart starts a
 * RestartTimer and a SleepDetectionTimer, which lead into checkRestartTimers and a RestartPrompt
 * on the UI thread. restartPending, pendingReason and restartTimer are shared with those helpers.
 */
package com.miratra.sc.application;

import com.miratra.io.PathUtils;

import bravarix.Assertions;
import bravarix.DelayedAction2;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.NotificationManager;
import bravarix.NotificationType;
import bravarix.Platform2;
import bravarix.RestartHandler;
import bravarix.Settings;
import bravarix.UiThread;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ApplicationRestarter {

  /**
   * Seconds are multiplied by 1000 in int arithmetic; if 2147483 is the upper bound, the product
   * peaks at 2,147,483,000, just under Integer.MAX_VALUE. 24*60*60 is 86,400 s, one day.
   */
  private static final long restartInitialDelay = Settings.getInt("restart.initialDelay", 1, 2147483, 24 * 60 * 60) * 1000;
  static final long restartPeriodicDelay = Settings.getInt("restart.periodicalDelay", 1, 2147483, 60 * 60) * 1000;
  static final long sleepDetectionDelay = Settings.getInt("restart.sleepDetectionDelay", 1, 2147483, 120) * 1000;

  static final Logger log = LoggerFactory.getLogger("sc.restarter");

  private final RestartHandler restartHandler;

  private final List launcherCommand;
  private final int bootloaderCheckPort;

  /**
   * Set by scheduleRestart and not cleared in this class, so later schedule calls return early;
   * the listener and the sleep detector reschedule it.
   */
  DelayedAction2 restartTimer;
  private DelayedAction2 sleepTimer;
  String pendingReason;
  /**
   * True while a prompt is open or a restart is under way; RestartPrompt checks it so that a
   * second prompt is not opened.
   */
  boolean restartPending;

  @Nullable
  protected abstract Path findLauncher(@NotNull Path searchRoot);

  protected ApplicationRestarter(@NotNull ApplicationPaths appPaths, @Nullable RestartHandler restartHandler, int bootloaderCheckPort) {
    this.restartHandler = restartHandler;

    final Path appRoot = appPaths.getRootDir();
    log.info("application root: " + PathUtils.absolutePathString(appRoot));

    List launcherCommand = Collections.<String>emptyList();
    if (Platform2.isWindows()) {
      final String launchName = System.getProperty("exe4j.launchName");

      final Path launcherPath = PathUtils.parsePathOrNull(launchName);
      if (launcherPath != null && Files.isRegularFile(launcherPath)) {
        launcherCommand = Collections.singletonList(launchName);
      }
    }
    else if (Platform2.isMac()) {
      final Path appBundle = appPaths.getAppBundleDir();
      log.info(".app dir: " + PathUtils.absolutePathString(appRoot));
      if (appBundle != null) {
        // open -n starts a new instance of the bundle even while this one is still running.
        launcherCommand = Arrays.asList("/usr/bin/open", "-n", PathUtils.absolutePathString(appBundle));
      }
    }
    else {
      final Path launcherPath = findLauncher(appRoot);
      if (launcherPath != null) {
        launcherCommand = Collections.singletonList(PathUtils.absolutePathString(launcherPath));
      }
    }

    if (launcherCommand.size() > 0) {
      log.info("launcher: " + joinCommand(launcherCommand));
    }
    else {
      log.warn("no launcher found");
    }

    this.launcherCommand = launcherCommand;
    this.bootloaderCheckPort = bootloaderCheckPort <= 0 ? 0 : bootloaderCheckPort;
  }

  public boolean isLauncherAvailable() {
    return launcherCommand.size() > 0;
  }

  /**
   * With no handler the task runs inline and ends in System.exit, so this call does not return. A
   * handler that declines clears the flag so that later prompts can appear.
   */
  public void restart() {
    restartPending = true;
    final Runnable task = createRestartTask();
    if (restartHandler != null) {
      if (!restartHandler.handleRestart(task)) {
        restartPending = false;
      }
    }
    else {
      task.run();
    }
  }

  public Runnable createRestartTask() {
    return () -> {
      if (isLauncherAvailable()) {
        log.info("Restarting " + joinCommand(launcherCommand));
        final ProcessBuilder pb = new ProcessBuilder(launcherCommand);
        pb.environment().put("QBOOTLOADER_CHECK_PORT", String.valueOf(bootloaderCheckPort));
        try {
          pb.start();
        }
        catch (IOException ex) {
          log.error("starting the launcher failed", ex);
        }
      }

      // Exits even when no launcher exists or starting it failed, which is why the UI offers
      // "Exit" in that case.
      System.exit(0);
    };
  }

  /**
   * Only the first reason is kept, because further calls return once restartTimer exists. The
   * restart timer is created before the sleep timer because SleepDetectionTimer dereferences it.
   * The sleep check period is min(60 s, sleepDetectionDelay/2), which is 60,000 ms with the 120 s
   * value.
   */
  public void scheduleRestart(@NotNull final String reason) {
    synchronized (this) {
      if (restartTimer != null) {
        return;
      }
      Assertions.assertTrue(sleepTimer == null);
      Assertions.assertTrue(pendingReason == null);
      pendingReason = reason;

      restartTimer = new RestartTimer(this, restartInitialDelay, false);
      restartTimer.start();

      sleepTimer = new SleepDetectionTimer(this, Math.min(1000L * 60, sleepDetectionDelay / 2), true);
      sleepTimer.start();
    }
  }

  public void showRestartNotice(@NotNull final NotificationManager notificationManager) {
    final RestartRequiredNotification notification = new RestartRequiredNotification(this, "needsRestart", null, "Restart Required", NotificationType.INFO, null, true, notificationManager);

    notification.submit();
  }

  /**
   * Joins with newlines, so ["/usr/bin/open", "-n", "/A.app"] is logged as three lines.
   */
  @NotNull
  private String joinCommand(List command) {
    final StringBuilder builder = new StringBuilder();
    for (final String arg : (List<String>) command) {
      if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append(arg);
    }
    final String command1 = builder.toString();
    return command1;
  }

  /**
   * Timers may fire off the UI thread, so the call is reposted there first; the prompt then opens
   * 5 seconds later.
   */
  final void checkRestartTimers() {
    if (!UiThread.isUiThread()) {
      UiThread.runLater(this::checkRestartTimers);
      return;
    }

    UiThread.timerExec(5000, new RestartPrompt(this));
  }

}
