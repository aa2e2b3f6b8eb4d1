/*
 * macOS update platform. It requires a bundled Java runtime found at Contents/Resources/jre, and
 * its java binary is at Contents/Home/bin/java. An elevated launch runs the launcher script
 * through /bin/sh inside an osascript "do shell script" with administrator privileges.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * macOS: the application bundle holds its Java runtime; elevation goes through osascript.
 */
final class MacUpdatePlatform extends DefaultUpdatePlatform {
  @Override
  public boolean requiresJre() {
    return true;
  }

  @Override
  @NotNull
  public RepoPath getJreEntryName() {
    return RepoPath.of("Contents/Resources/jre");
  }

  @Override
  @NotNull
  protected String getJavaName() {
    return "Contents/Home/bin/java";
  }

  @Override
  public boolean launchElevated(@NotNull Path launcher, @NotNull Path configuration, @NotNull Path installDir, @NotNull Path updaterDirectory, int buildNumber,
                                @NotNull Path updaterBase, long processId, @NotNull Path workDirectory, @Nullable Path updaterExecutable, @NotNull Path invokerFailure,
                                @NotNull Path out2, @NotNull Path err, @NotNull Path scriptSemaphore, @NotNull Path javaSemaphore, @NotNull Manifest manifest,
                                @NotNull Path productDirectory) throws IOException {
    final String shell = "/bin/sh " + quote(launcher);
    // Escapes backslashes before double quotes, so the backslashes added for quotes are not
    // doubled again; a"b becomes a\"b inside the AppleScript string.
    return start(List.of("osascript", "-e", "do shell script \"" + shell.replace("\\", "\\\\").replace("\"", "\\\"") + "\" with administrator privileges"), out2, err);
  }
}
