package com.miratra.bravarix;

import bravarix.BlockingTask;
import bravarix.Dialog;
import bravarix.DialogMode;
import bravarix.LicenseInfo;
import bravarix.Preferences;
import bravarix.RegisterDialog;
import bravarix.UiThread;

import org.jetbrains.annotations.NotNull;

class LicenseCheckTask extends BlockingTask {

  final LicenseInfo license;
  final Preferences settings;
  final BravaRixStarter starter;

  LicenseCheckTask(BravaRixStarter starter, LicenseInfo licenseInfo, Preferences settings) {
    this.starter = starter;
    this.license = licenseInfo;
    this.settings = settings;
  }

  @Override
  @NotNull
  protected Dialog createTask() {
    return RegisterDialog.createExpired(
        license,
        settings.getLicenseStore(),
        settings.getProxySettings(),
        null,
        DialogMode.DEFAULT,
        null,
        UiThread.getActionContext().getParent());
  }
}
