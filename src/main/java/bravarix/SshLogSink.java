package bravarix;

import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies the records of the given level and above to a stream, e.g. the connection log git-ssh.log.
 */
public final class SshLogSink implements LogSink {
    private final PrintStream out;
    private final LogLevel level;
    private final String name;

    public SshLogSink(@NotNull PrintStream out, @NotNull LogLevel level) {
        this(out, level, "");
    }

    private SshLogSink(@NotNull PrintStream out, @NotNull LogLevel level, @NotNull String name) {
        this.out = out;
        this.level = level;
        this.name = name;
    }

    private void log(@NotNull LogLevel recordLevel, @Nullable Object message, @Nullable Throwable t) {
        if (recordLevel.compareTo(level) < 0) {
            return;
        }
        final Object text = message instanceof LogTopic ? ((LogTopic) message).getMessage() : message;
        synchronized (out) {
            out.println(LoggerFactory.getContext() + " " + recordLevel + " " + name + " - " + text);
            if (t != null) {
                t.printStackTrace(out);
            }
            out.flush();
        }
    }

    @Override
    public Logger getChild(String name) {
        return new SshLogSink(out, level, this.name.isEmpty() ? name : this.name + "." + name);
    }

    @Override
    public boolean isTraceEnabled() {
        return level == LogLevel.TRACE;
    }

    @Override
    public boolean isDebugEnabled() {
        return level.compareTo(LogLevel.DEBUG) <= 0;
    }

    @Override
    public void trace(Object message) {
        log(LogLevel.TRACE, message, null);
    }

    @Override
    public void trace(Object message, Throwable t) {
        log(LogLevel.TRACE, message, t);
    }

    @Override
    public void trace(LogTopic topic) {
        log(LogLevel.TRACE, topic, null);
    }

    @Override
    public void trace(LogTopic topic, Throwable t) {
        log(LogLevel.TRACE, topic, t);
    }

    @Override
    public void debug(Object message) {
        log(LogLevel.DEBUG, message, null);
    }

    @Override
    public void debug(Object message, Throwable t) {
        log(LogLevel.DEBUG, message, t);
    }

    @Override
    public void debug(LogTopic topic) {
        log(LogLevel.DEBUG, topic, null);
    }

    @Override
    public void info(Object message) {
        log(LogLevel.INFO, message, null);
    }

    @Override
    public void info(Object message, Throwable t) {
        log(LogLevel.INFO, message, t);
    }

    @Override
    public void warn(Object message) {
        log(LogLevel.WARN, message, null);
    }

    @Override
    public void warn(Object message, Throwable t) {
        log(LogLevel.WARN, message, t);
    }

    @Override
    public void error(Object message) {
        log(LogLevel.ERROR, message, null);
    }

    @Override
    public void error(Object message, Throwable t) {
        log(LogLevel.ERROR, message, t);
    }

    @Override
    public void fatal(Object message) {
        log(LogLevel.FATAL, message, null);
    }

    @Override
    public void fatal(Object message, Throwable t) {
        log(LogLevel.FATAL, message, t);
    }
}
