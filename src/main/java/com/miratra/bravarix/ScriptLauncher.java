/*
 * Restarter for this application that finds its launch script under the install directory; all
 * other restart behaviour comes from ApplicationRestarter.
 */
package com.miratra.bravarix;

import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.ApplicationRestarter;

import bravarix.MainWindow;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class ScriptLauncher extends ApplicationRestarter {
  final AppContext owner;

  ScriptLauncher(final AppContext owner, final ApplicationPaths paths, final MainWindow mainWindow, final int timeout) {
    super(paths, mainWindow, timeout);
    this.owner = owner;
  }

  @Override
  protected Path findLauncher(@NotNull final Path installDir) {
    // For example, /opt/app resolves to /opt/app/bin/bravarix.sh.
    return installDir.resolve("bin/bravarix.sh");
  }
}
