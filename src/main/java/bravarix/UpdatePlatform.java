package bravarix;

import java.io.IOException;
import java.nio.file.Path;

import com.miratra.io.ProcessException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the installation update starts the separate updater process on one operating system.
 */
interface UpdatePlatform {
  boolean requiresJre();

  @NotNull
  RepoPath getJreEntryName();

  @NotNull
  Path getJreTarget(@NotNull Path updaterDirectory);

  void installJre(@NotNull Path archive, @NotNull Path targetDirectory, @NotNull ProcessRunner runner) throws IOException, ProcessException;

  void prepareFiles(@NotNull Manifest manifest, @NotNull Path updaterDirectory, @NotNull Path productDirectory) throws IOException;

  /**
   * Writes the script that runs the updater and returns it.
   */
  @NotNull
  Path buildLaunchCommand(@NotNull String arguments, @NotNull Path configuration, @NotNull Path installDir, @NotNull Path jre, @NotNull Path updaterDirectory,
                          @NotNull Path launcherFailure, @NotNull Path out, @NotNull Path javaSemaphore, @NotNull Path scriptSemaphore, boolean elevationMaybeRequired)
      throws IOException, LaunchException;

  /**
   * Runs the script with administrator rights; true if it was started.
   */
  boolean launchElevated(@NotNull Path launcher, @NotNull Path configuration, @NotNull Path installDir, @NotNull Path updaterDirectory, int buildNumber,
                         @NotNull Path updaterBase, long processId, @NotNull Path workDirectory, @Nullable Path updaterExecutable, @NotNull Path invokerFailure,
                         @NotNull Path out2, @NotNull Path err, @NotNull Path scriptSemaphore, @NotNull Path javaSemaphore, @NotNull Manifest manifest,
                         @NotNull Path productDirectory) throws IOException, InterruptedException;

  /**
   * Runs the script as the current user; true if it was started.
   */
  boolean launchDirect(@NotNull Path updaterDirectory, @NotNull Path installDir, int buildNumber, @NotNull Path updaterBase, long processId,
                       @NotNull Path workDirectory, @Nullable Path updaterExecutable, @NotNull Path launcher, @NotNull Path out2, @NotNull Path err)
      throws IOException, InterruptedException;
}
