package com.miratra.sc.application;

import bravarix.NotificationCenter;
import bravarix.PreferenceNode;
import bravarix.Preferences;
import bravarix.StringListPreferences;
import bravarix.TaskExecutor;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class TempDirRegistry {

  final PreferenceNode store;

  public TempDirRegistry(String key, Preferences preferences) {
    store = preferences.getNode(key);
  }

  public void scheduleStartupWipe(Path tempDir, NotificationCenter ev, TaskExecutor executor) {
    executor.execute(new StartupTempDirCleaner(this, executor, ev, tempDir));
  }

  final void scheduleWipe(List dirs, TaskExecutor executor) {
    executor.execute(new TempDirWiper(this, dirs));
  }

  final void registerTempDir(final String dir) {
    store.update(() -> {
      final Set dirs = new LinkedHashSet(StringListPreferences.read(store));
      if (dirs.add(dir)) {
        StringListPreferences.write(dirs, store);
      }
      return null;
    });
  }

  final void unregisterTempDir(final String dir) {
    store.update(() -> {
      List dirs = StringListPreferences.read(store);
      if (dirs.remove(dir)) {
        StringListPreferences.write(dirs, store);
      }
      return null;
    });
  }

}
