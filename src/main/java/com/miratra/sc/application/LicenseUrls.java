package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

/**
 * Where an installation keeps its licence agreement: license.html in the application root, beside its 'build' file.
 */
public final class LicenseUrls {
  private LicenseUrls() {
  }

  @NotNull
  public static String getLicenseUrl(@NotNull ApplicationPaths paths) {
    return paths.getRootDir().resolve("license.html").toUri().toString();
  }
}
