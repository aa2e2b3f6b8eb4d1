/*
 * Settings read by BugFileWriter: upload URLs, version details, the runner that performs
 * submissions, and stack-trace filtering.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface BugReportSettings {
    @NotNull
    String getCrashUrl();

    @NotNull
    String getReportUrl();

    @NotNull
    ReleaseInfo getVersionInfo();

    @NotNull
    ProcessRunner getStore();

    boolean isFilteringStackTrace();
}
