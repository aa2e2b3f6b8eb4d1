package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

/**
 * Where an installation keeps its licence agreement: license.html in the install folder.
 */
public final class LicenseUrls {
  private LicenseUrls() {
  }

  @NotNull
  public static String getLicenseUrl(@NotNull ApplicationPaths paths) {
    return paths.getInstallDir().resolve("license.html").toUri().toString();
  }
}
