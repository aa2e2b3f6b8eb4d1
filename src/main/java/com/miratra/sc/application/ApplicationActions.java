/*
 * create returns an Action whose doPerform gets the file URI of license.html from LicenseUrls on
 * each run and passes it to BrowserLauncher.open.
 */
package com.miratra.sc.application;

import bravarix.Action;
import bravarix.ActionContext;
import bravarix.BrowserLauncher;
import org.jetbrains.annotations.NotNull;

/**
 * Help|License Agreement: opens the installation's licence agreement.
 */
public final class ApplicationActions {
  private ApplicationActions() {
  }

  @NotNull
  public static Action create(@NotNull ApplicationPaths paths, @NotNull ActionContext context) {
    return new Action() {
      @Override
      protected void doPerform() {
        BrowserLauncher.open(LicenseUrls.getLicenseUrl(paths));
      }
    };
  }
}
