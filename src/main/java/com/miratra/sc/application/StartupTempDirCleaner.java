/*
 * Runs at startup to remove temporary directories recorded by earlier runs. Each registered path
 * is forgotten if it no longer exists, deleted or trashed where possible, and otherwise kept. The
 * remaining ones are wiped at once when startup.wipeTempDirs is on, or are listed in a
 * TempDirWipeNotification for the user to confirm. This run's own directories are registered only
 * after that, so they are handled by a later startup.
 */
package com.miratra.sc.application;

import com.miratra.io.PathUtils;

import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.NotificationManager;
import bravarix.NotificationType;
import bravarix.Platform2;
import bravarix.Settings;
import bravarix.SettingsHelper;
import bravarix.ProcessRunner;
import bravarix.Trash;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class StartupTempDirCleaner implements Runnable {

  private final Logger log;

  final ProcessRunner executor;
  final NotificationManager ev;
  final Path tempDir;

  final TempDirRegistry tempDirRegistry;

  StartupTempDirCleaner(TempDirRegistry tempDirRegistry, ProcessRunner executor, NotificationManager ev, Path tempDir) {
    this.tempDirRegistry = tempDirRegistry;
    this.executor = executor;
    this.ev = ev;
    this.tempDir = tempDir;
    this.log = LoggerFactory.getLogger("deleteTempDirs");
  }

  @Override
  public void run() {
    // A snapshot of the stored list; each removal from it is mirrored in the registry through
    // unregisterTempDir.
    final List registeredDirs = SettingsHelper.toList(tempDirRegistry.store);

    final Iterator iter = registeredDirs.iterator();
    while (iter.hasNext()) {
      final String dir = (String) iter.next();
      final Path dirPath = PathUtils.parsePathOrNull(dir);

      // Unparseable or vanished entries are dropped without further action.
      if (dirPath == null || !Files.isDirectory(dirPath)) {
        iter.remove();

        tempDirRegistry.unregisterTempDir(dir);
        continue;
      }

      if (Platform2.isWindows()) {
        final String tempDirName = PathUtils.nameOf(dirPath);
        // For directories whose name has the e4j prefix, two named files are removed before the
        // directory delete is tried.
        if (tempDirName.startsWith("e4j")) {
          PathUtils.deleteQuietly(dirPath.resolve("i4jdel.exe"));
          PathUtils.deleteQuietly(dirPath.resolve("exe4jlib.jar"));
        }
      }

      if (PathUtils.deleteQuietly(dirPath)) {
        log.info("Deleted (empty) directory " + dirPath);

        iter.remove();

        tempDirRegistry.unregisterTempDir(dir);
      }
      else if (Trash.isAvailable()) {
        try {
          final File file = dirPath.toFile();
          final File[] files = new File[]{file};
          Trash.moveToTrash(files, executor);

          log.info("Moved directory " + dirPath + " to trash");

          iter.remove();

          tempDirRegistry.unregisterTempDir(dir);
        }
        catch (IOException e) {
          log.warn("Could not move directory " + dirPath + " to trash - asking user", e);
        }
      }
    }

    final List leftDirs = new ArrayList(registeredDirs);
    // Sorting makes the notification id, built from the list's hashCode, the same for the same set
    // of leftover directories whatever their stored order. One entry gives the title "directory";
    // more give "directories".
    Collections.sort(leftDirs);
    if (leftDirs.size() > 0) {
      if (Settings.getBoolean("startup.wipeTempDirs", false)) {
        tempDirRegistry.scheduleWipe(leftDirs, executor);
      }
      else {
        final TempDirWipeNotification notification = new TempDirWipeNotification(this, "wipeTempDirs-" + leftDirs.hashCode(), null, "Temporary director" + (leftDirs.size() > 1 ? "ies" : "y") + " not removed correctly", NotificationType.WARNING, null, true, ev, leftDirs);
        notification.submit();
      }
    }

    tempDirRegistry.registerTempDir(PathUtils.absolutePathString(tempDir));

    final String lang4jTempDir = System.getProperty("exe4j.tempDir");
    if (lang4jTempDir != null) {
      tempDirRegistry.registerTempDir(lang4jTempDir);
    }
  }

}
