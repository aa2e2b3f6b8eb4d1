/*
 * Implements the updater platform for Unix-like systems, without a bundled runtime. A JRE archive,
 * when one is supplied, is unpacked with tar. buildLaunchCommand writes a shell script that runs
 * the given Java with the updater arguments. That script is then started either directly or
 * elevated through pkexec. Output and failures travel only through files: the script's output
 * file, a failure file holding the exit code, and redirected stdout and stderr of the started
 * process.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.miratra.io.PathUtils;
import com.miratra.io.ProcessException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Linux and other Unix systems: the updater runs on the current Java, from a shell script.
 */
class DefaultUpdatePlatform implements UpdatePlatform {
  @Override
  public boolean requiresJre() {
    return false;
  }

  @Override
  @NotNull
  public RepoPath getJreEntryName() {
    return RepoPath.of("jre");
  }

  @Override
  @NotNull
  public Path getJreTarget(@NotNull Path updaterDirectory) {
    return updaterDirectory.resolve("sy-jre.tar.gz");
  }

  @Override
  public void installJre(@NotNull Path archive, @NotNull Path targetDirectory, @NotNull ProcessRunner runner) throws IOException, ProcessException {
    // tar's combined output becomes part of the ProcessException when extraction fails.
    run(List.of("tar", "-xzf", PathUtils.absolutePathString(archive), "-C", PathUtils.absolutePathString(targetDirectory)));
  }

  @Override
  public void prepareFiles(@NotNull Manifest manifest, @NotNull Path updaterDirectory, @NotNull Path productDirectory) {
  }

  @Override
  @NotNull
  public Path buildLaunchCommand(@NotNull String arguments, @NotNull Path configuration, @NotNull Path installDir, @NotNull Path jre, @NotNull Path updaterDirectory,
                                 @NotNull Path launcherFailure, @NotNull Path out, @NotNull Path javaSemaphore, @NotNull Path scriptSemaphore, boolean elevationMaybeRequired)
      throws IOException, LaunchException {
    final Path java = jre.resolve(getJavaName());
    // A missing java binary is reported before any script is written.
    if (!Files.isRegularFile(java)) {
      throw new LaunchException("java not found", "There is no Java runtime at '" + java + "'.");
    }
    final Path script = updaterDirectory.resolve(getScriptName());
    Files.writeString(script, buildScript(quote(java) + " " + arguments, out, launcherFailure, scriptSemaphore));
    // The script is run through /bin/sh by both launch methods. The result of setExecutable is not
    // checked.
    script.toFile().setExecutable(true);
    return script;
  }

  @NotNull
  protected String getJavaName() {
    return "bin/java";
  }

  @NotNull
  protected String getScriptName() {
    return "sy-updater.sh";
  }

  @NotNull
  protected String buildScript(@NotNull String command, @NotNull Path out, @NotNull Path failure, @NotNull Path scriptSemaphore) {
    // The script first deletes the script semaphore, so its absence signals that the script
    // started. When the command exits non-zero, its exit code is written to the failure file.
    return "#!/bin/sh\n"
        + "rm -f " + quote(scriptSemaphore) + "\n"
        + command + " >" + quote(out) + " 2>&1 || echo \"UPDATER: launcher: exit code $?\" >" + quote(failure) + "\n";
  }

  @Override
  public boolean launchElevated(@NotNull Path launcher, @NotNull Path configuration, @NotNull Path installDir, @NotNull Path updaterDirectory, int buildNumber,
                                @NotNull Path updaterBase, long processId, @NotNull Path workDirectory, @Nullable Path updaterExecutable, @NotNull Path invokerFailure,
                                @NotNull Path out2, @NotNull Path err, @NotNull Path scriptSemaphore, @NotNull Path javaSemaphore, @NotNull Manifest manifest,
                                @NotNull Path productDirectory) throws IOException {
    final StringBuilder env = new StringBuilder();
    InstallationUpdater.appendEnvVariable("DISPLAY", env);
    InstallationUpdater.appendEnvVariable("XAUTHORITY", env);
    InstallationUpdater.appendEnvVariable("WAYLAND_DISPLAY", env);
    // pkexec starts the command with a minimal environment. The display variables collected here
    // are therefore passed through env so a graphical session can reach the elevated process. If
    // pkexec or the launcher fails, its exit code goes to invokerFailure.
    return start(List.of("/bin/sh", "-c", "pkexec env " + env + " /bin/sh " + quote(launcher) + " || echo \"UPDATER: invoker: exit code $?\" >" + quote(invokerFailure)), out2, err);
  }

  @Override
  public boolean launchDirect(@NotNull Path updaterDirectory, @NotNull Path installDir, int buildNumber, @NotNull Path updaterBase, long processId,
                              @NotNull Path workDirectory, @Nullable Path updaterExecutable, @NotNull Path launcher, @NotNull Path out2, @NotNull Path err)
      throws IOException {
    return start(List.of("/bin/sh", PathUtils.absolutePathString(launcher)), out2, err);
  }

  protected static boolean start(@NotNull List<String> command, @NotNull Path out, @NotNull Path err) throws IOException {
    final ProcessBuilder builder = new ProcessBuilder(command).redirectOutput(out.toFile()).redirectError(err.toFile());
    // Reports only whether the process started; its exit status is never read here.
    return InstallationUpdater.startProcess(builder) != null;
  }

  protected static void run(@NotNull List<String> command) throws IOException, ProcessException {
    final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // Output is read to the end before waitFor, so a full pipe cannot stall the child. stderr is
    // merged into this same stream.
    final String output = new String(process.getInputStream().readAllBytes());
    try {
      if (process.waitFor() != 0) {
        throw new ProcessException(String.join(" ", command) + " failed: " + output);
      }
    } catch (InterruptedException e) {
      throw new ProcessException(e);
    }
  }

  @NotNull
  protected String quote(@NotNull Path path) {
    // Wraps the absolute path in single quotes for sh, replacing each embedded quote with '\''.
    // For example, /tmp/it's becomes '/tmp/it'\''s'.
    return "'" + PathUtils.absolutePathString(path).replace("'", "'\\''") + "'";
  }
}
