/*
 * Supplies BugFileWriter's crash-report settings: the stats and crash-trace URLs come from the
 * Settings keys bug.stat.url and bug.crashtrace.url with built-in defaults, version info comes
 * from BuildInfo, and getStore returns the runner the starter passed in. Stack-trace filtering is
 * always off.
 */
package com.miratra.bravarix;

import bravarix.BugReportSettings;
import bravarix.BuildInfo;
import bravarix.ProcessRunner;
import bravarix.ReleaseInfo;
import bravarix.Settings;

import org.jetbrains.annotations.NotNull;

class CrashReportConfig implements BugReportSettings {

  final ProcessRunner executor;
  final BravaRixStarter starter;

  CrashReportConfig(BravaRixStarter starter, ProcessRunner executor) {
    this.starter = starter;
    this.executor = executor;
  }

  @Override
  @NotNull
  public String getCrashUrl() {
    return Settings.getString("bug.stat.url", "https://www.vendor.example/api/bugstat/bravarix");
  }

  @Override
  @NotNull
  public String getReportUrl() {
    return Settings.getString("bug.crashtrace.url", "https://www.vendor.example/api/crashtrace/bravarix");
  }

  @Override
  @NotNull
  public ReleaseInfo getVersionInfo() {
    return BuildInfo.getInstance();
  }

  @Override
  @NotNull
  public ProcessRunner getStore() {
    return executor;
  }

  @Override
  public boolean isFilteringStackTrace() {
    return false;
  }
}
