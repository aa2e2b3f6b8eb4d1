package bravarix;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the records of the given level and above to a stream, e.g. the connection log git-ssh.log.
 */
public final class SshLogSink extends LogConfig {
    public SshLogSink(@NotNull PrintStream out, @NotNull LogLevel level) {
        super(new PrintWriter(out, true), level);
    }
}
