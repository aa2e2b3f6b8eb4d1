package com.miratra.bravarix;

import bravarix.BravaRixView;

import com.miratra.io.PathUtils;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * On macOS, opens a window for each file that the desktop hands to the running program (dropped
 * on the dock icon or opened with the program).
 */
final class StartupTask {
  private final Display display;
  private final AppContext appContext;
  private final BlameArguments blameArguments;

  StartupTask(@NotNull BravaRixStarter starter, @NotNull Display display, @NotNull AppContext appContext, @NotNull BlameArguments blameArguments) {
    this.display = display;
    this.appContext = appContext;
    this.blameArguments = blameArguments;
  }

  void open() {
    display.addListener(SWT.OpenDocument, event -> {
      final Path file = PathUtils.parsePathOrNull(event.text);
      if (file == null) {
        return;
      }
      final BravaRixView viewer = new BravaRixView(appContext, blameArguments.getCharset());
      viewer.setVisible(true);
      viewer.openPath(file.toAbsolutePath(), null, null);
    });
  }
}
