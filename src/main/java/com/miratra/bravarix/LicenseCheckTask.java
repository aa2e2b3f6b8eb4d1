/*
 * Shows the expired-license registration dialog as a blocking task: createTask passes the license,
 * the proxy and proxy password from settings, and the runner to RegisterDialog.createExpired,
 * parented on the UI action context. BravaRixStarter.runLicenseCheck waits on getResult, then
 * exits with status 1.
 */
package com.miratra.bravarix;

import bravarix.BlockingTask;
import bravarix.Dialog;
import bravarix.ProcessRunner;
import bravarix.LicenseInfo;
import bravarix.GlobalSettings;
import bravarix.RegisterDialog;
import bravarix.UiThread;

import org.jetbrains.annotations.NotNull;

class LicenseCheckTask extends BlockingTask {

  final LicenseInfo license;
  final GlobalSettings settings;
  final BravaRixStarter starter;
  final ProcessRunner processRunner;

  LicenseCheckTask(BravaRixStarter starter, LicenseInfo licenseInfo, GlobalSettings settings, ProcessRunner processRunner) {
    this.starter = starter;
    this.processRunner = processRunner;
    this.license = licenseInfo;
    this.settings = settings;
  }

  @Override
  @NotNull
  protected Dialog createTask() {
    return RegisterDialog.createExpired(
        license,
        settings.getProxy(),
        settings.getProxyPassword(),
        null,
        processRunner,
        null,
        UiThread.getActionContext().getParent());
  }
}
