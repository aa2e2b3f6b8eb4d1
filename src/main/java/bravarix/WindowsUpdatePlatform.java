/*
 * Supplies the Windows parts of the update process: where the bundled runtime archive goes, how it
 * is unpacked, and the batch script and commands that launch the updater. The script first deletes
 * the script semaphore, then runs the command with both output streams sent to one file, and
 * writes a line to a failure file if the command fails. launchElevated starts the script through
 * PowerShell's Start-Process with RunAs and a hidden window, while launchDirect runs it with cmd
 * /c. Both pass only the launcher and the output and error paths to start.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import com.miratra.io.PathUtils;
import com.miratra.io.ProcessException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Windows: the installation holds its Java runtime as a self-extracting archive; the updater runs from
 * a batch file, elevated through PowerShell's RunAs.
 */
final class WindowsUpdatePlatform extends DefaultUpdatePlatform {
  @Override
  public boolean requiresJre() {
    return true;
  }

  @Override
  @NotNull
  public Path getJreTarget(@NotNull Path updaterDirectory) {
    return updaterDirectory.resolve("sy-jre.exe");
  }

  @Override
  public void installJre(@NotNull Path archive, @NotNull Path targetDirectory, @NotNull ProcessRunner runner) throws IOException, ProcessException {
    // The archive itself is executed with x and -o joined to the target directory without a space;
    // this goes through run, not the given runner.
    run(List.of(PathUtils.absolutePathString(archive), "x", "-o" + PathUtils.absolutePathString(targetDirectory)));
  }

  @Override
  @NotNull
  protected String getJavaName() {
    // The path is relative to the runtime directory; javaw.exe is the Java launcher that opens no
    // console window.
    return "bin\\javaw.exe";
  }

  @Override
  @NotNull
  protected String getScriptName() {
    return "sy-updater.cmd";
  }

  @Override
  @NotNull
  protected String buildScript(@NotNull String command, @NotNull Path out, @NotNull Path failure, @NotNull Path scriptSemaphore) {
    // Lines end in CRLF for cmd. The echo after || runs only when the command fails, and it writes
    // to the failure file, while the command's stdout and stderr both go to out.
    return "@echo off\r\n"
        + "del " + quote(scriptSemaphore) + "\r\n"
        + command + " >" + quote(out) + " 2>&1 || echo UPDATER: launcher: exit code %errorlevel% >" + quote(failure) + "\r\n";
  }

  @Override
  public boolean launchElevated(@NotNull Path launcher, @NotNull Path configuration, @NotNull Path installDir, @NotNull Path updaterDirectory, int buildNumber,
                                @NotNull Path updaterBase, long processId, @NotNull Path workDirectory, @Nullable Path updaterExecutable, @NotNull Path invokerFailure,
                                @NotNull Path out2, @NotNull Path err, @NotNull Path scriptSemaphore, @NotNull Path javaSemaphore, @NotNull Manifest manifest,
                                @NotNull Path productDirectory) throws IOException {
    // Inside PowerShell's single-quoted string a quote is written twice, so a launcher path
    // containing ' stays one argument; the path is also wrapped in double quotes for cmd.
    return start(List.of("powershell", "-NoProfile", "-Command", "Start-Process -Verb RunAs -WindowStyle Hidden -FilePath cmd -ArgumentList '/c " + quote(launcher).replace("'", "''") + "'"), out2, err);
  }

  @Override
  public boolean launchDirect(@NotNull Path updaterDirectory, @NotNull Path installDir, int buildNumber, @NotNull Path updaterBase, long processId,
                              @NotNull Path workDirectory, @Nullable Path updaterExecutable, @NotNull Path launcher, @NotNull Path out2, @NotNull Path err)
      throws IOException {
    return start(List.of("cmd", "/c", PathUtils.absolutePathString(launcher)), out2, err);
  }

  @NotNull
  protected String quote(@NotNull Path path) {
    // The double quotes keep a path that contains spaces together as one argument.
    return "\"" + PathUtils.absolutePathString(path) + "\"";
  }
}
