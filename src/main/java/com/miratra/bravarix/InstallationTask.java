/*
 * Runs the setup wizard as a blocking task: createTask builds a SetupWizard from the stored paths,
 * settings and runner, parented on the UI thread's action context. BravaRixStarter.runSetup reads
 * isConfirmed and exits when the wizard was not confirmed.
 */
package com.miratra.bravarix;

import com.miratra.sc.application.ApplicationPaths;

import bravarix.ActionContext;
import bravarix.BlockingTask;
import bravarix.Dialog;
import bravarix.GlobalSettings;
import bravarix.ProcessRunner;
import bravarix.SetupWizard;
import bravarix.UiThread;

import org.jetbrains.annotations.NotNull;

class InstallationTask extends BlockingTask {

  final ApplicationPaths appPaths;
  final GlobalSettings settings;
  final ProcessRunner executor;
  final BravaRixStarter starter;

  InstallationTask(BravaRixStarter starter, ApplicationPaths appPaths, GlobalSettings settings, ProcessRunner executor) {
    this.starter = starter;
    this.appPaths = appPaths;
    this.settings = settings;
    this.executor = executor;
  }

  @Override
  @NotNull
  protected Dialog createTask() {
    final ActionContext parentContext = UiThread.getActionContext().getParent();

    return new SetupWizard(appPaths, settings, executor, parentContext);
  }
}
