/*
 * Updater subclass that supplies the application-specific pieces. It gets the lock path and stops
 * a running instance through BlameServer, both using the given ApplicationPaths. In prepare it
 * initialises AppIcons, and it returns the output-success image as its image.
 */
package com.miratra.bravarix;

import com.miratra.sc.application.ApplicationPaths;

import bravarix.BlameServer;
import bravarix.Images;
import bravarix.BuildInfo;
import bravarix.Updater;

import java.nio.file.Path;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class BravaRixApplication extends Updater {
  BravaRixApplication(final BuildInfo buildInfo) {
    super(buildInfo);
  }

  @Override
  protected Path getLockPath(final ApplicationPaths applicationPaths) {
    return BlameServer.getLockPath(applicationPaths);
  }

  @Override
  protected void stopRunningInstance(final ApplicationPaths applicationPaths) {
    BlameServer.sendExit(applicationPaths);
  }

  @Override
  protected void prepare() {
    AppIcons.init();
  }

  @Override
  @NotNull
  public Image getImage() {
    return Images.getOutputSuccess();
  }
}
