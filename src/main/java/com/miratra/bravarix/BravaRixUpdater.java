/*
 * Loads the "bravarix" settings and sets the user identity before building the application, then
 * runs its updater with the given arguments.
 */
package com.miratra.bravarix;

import bravarix.BuildInfo;
import bravarix.Settings;
import bravarix.UserIdentity;

import java.io.IOException;

public class BravaRixUpdater {
  public static void main( final String[] args ) throws IOException {
    Settings.load("bravarix");
    UserIdentity.initialize("BravaRix", "BravaRix", "bravarix@vendor.example", "sales@vendor.example", "vendor", "vendor");
    final BravaRixApplication app = new BravaRixApplication(BuildInfo.getInstance());
    app.runUpdater(args);
  }
}
