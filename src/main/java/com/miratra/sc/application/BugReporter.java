package com.miratra.sc.application;

import bravarix.ActionContext;
import bravarix.BugFileWriter;
import bravarix.BugReportSendDialog;
import bravarix.DialogFactory;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.ProcessRunner;
import bravarix.UiThread;
import bravarix.UserIdentity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Catches the exceptions that no code handles: each is written to the bug file, zipped into a
 * bug-*.zip, its footprint sent when the user allowed crash reports, and the bug report dialog
 * offers to send the zip to the report server.
 */
public final class BugReporter {
  private static final Logger LOG = LoggerFactory.getLogger("q.bugDialog");

  private BugReporter() {
  }

  public static void install(@NotNull String version, int build, @NotNull String url, @Nullable DialogFactory dialogFactory,
                             @NotNull ProcessRunner runner, boolean exitOnClose) {
    final String appId = version + " (build " + build + ")";
    final DialogFactory factory = dialogFactory != null ? dialogFactory : (zip, forceShowCloseButton, context) ->
        new BugReportSendDialog(zip, BugFileWriter.getInstance().getFile(), UserIdentity.getSupportContact(), appId,
            forceShowCloseButton || !exitOnClose, url, BugFileWriter.getInstance(), runner, (ActionContext) context);
    Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> report(thread, throwable, factory));
  }

  private static void report(@NotNull Thread thread, @NotNull Throwable throwable, @NotNull DialogFactory factory) {
    final BugFileWriter writer = BugFileWriter.getInstance();
    if (writer == null) {
      LOG.error("Uncaught exception in thread " + thread.getName(), throwable);
      return;
    }
    writer.showDialog(throwable, "Uncaught exception in thread " + thread.getName(), factory, UiThread.call(UiThread::getActionContext));
  }
}
