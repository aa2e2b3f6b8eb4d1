/*
 * Read-only facts of a build: release identifiers, dates, build number, product id, and the trial,
 * release and snapshot flags.
 */
package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface AppBuildInfo {
    @NotNull
    String getReleaseTag();

    Date getReleaseDate();

    int getBuildNumber();

    @NotNull
    String getReleaseVersion();

    boolean isTrial();

    @NotNull
    Date getStartDate();

    @NotNull
    String getProductId();

    @NotNull
    String getMajorVersion();

    boolean isReleaseBuild();

    boolean isSnapshot();
}
