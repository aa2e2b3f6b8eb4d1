/*
 * Keeps the list of temporary directories in a preferences ConfigGroup and hands cleanup work to a
 * ProcessRunner. Register and unregister each run as an async task on the store; the task rereads
 * the stored list, changes it and writes it back only if something changed.
 */
package com.miratra.sc.application;

import bravarix.NotificationManager;
import bravarix.ConfigGroup;
import bravarix.Preferences;
import bravarix.SettingsHelper;
import bravarix.ProcessRunner;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class TempDirRegistry {

  final ConfigGroup store;

  public TempDirRegistry(String key, Preferences preferences) {
    store = preferences.requireValue(key);
  }

  public void scheduleStartupWipe(Path tempDir, NotificationManager ev, ProcessRunner executor) {
    executor.execute(new StartupTempDirCleaner(this, executor, ev, tempDir));
  }

  final void scheduleWipe(List dirs, ProcessRunner executor) {
    executor.execute(new TempDirWiper(this, dirs));
  }

  final void registerTempDir(final String dir) {
    store.executeAsync(() -> {
      // LinkedHashSet drops duplicates while keeping stored order, so registering an existing path
      // writes nothing.
      final Set dirs = new LinkedHashSet(SettingsHelper.toList(store));
      if (dirs.add(dir)) {
        SettingsHelper.fillCollection(dirs, store);
      }
      return null;
    });
  }

  final void unregisterTempDir(final String dir) {
    store.executeAsync(() -> {
      List dirs = SettingsHelper.toList(store);
      if (dirs.remove(dir)) {
        SettingsHelper.fillCollection(dirs, store);
      }
      return null;
    });
  }

}
