/*
 * Writes log lines for a tree of named loggers that all share one PrintWriter. The public
 * constructor loads level settings from the config file if it exists and opens the log file for
 * appending. getChild creates a logger with a dotted name that reuses the writer and copies the
 * settings. Each logger resolves its own level once, at construction. log drops records below that
 * level, then prints uptime, level, name, message and any stack trace while holding the writer's
 * lock.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes log records to the log file, with levels per logger name read from the logger properties
 * ({@code level=INFO}, {@code level.<logger name prefix>=DEBUG}).
 */
public class LogConfig implements LogSink {
    /**
     * Keys are "level" for the root and "level." plus a dotted name prefix for named loggers.
     */
    private final Properties levels = new Properties();
    private final PrintWriter writer;
    private final String name;
    /**
     * Fixed at construction, so later edits to the config file do not affect an existing logger.
     */
    private final LogLevel level;

    public LogConfig(@NotNull Path configFile, @NotNull Path logFile) throws IOException {
        // Without a config file the properties stay empty and every logger resolves to INFO.
        if (Files.isRegularFile(configFile)) {
            try (InputStream in = Files.newInputStream(configFile)) {
                levels.load(in);
            }
        }
        // CREATE with APPEND keeps earlier log content, and the autoflush flag is true.
        this.writer = new PrintWriter(Files.newBufferedWriter(logFile, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND), true);
        this.name = "";
        this.level = levelFor("");
    }

    LogConfig(@NotNull PrintWriter writer, @NotNull LogLevel level) {
        // Storing the given level under "level" lets children that have no entry of their own
        // inherit it.
        levels.setProperty("level", level.name());
        this.writer = writer;
        this.name = "";
        this.level = level;
    }

    private LogConfig(@NotNull LogConfig root, @NotNull String name) {
        this.writer = root.writer;
        // Copies the root's settings so the child can resolve its own name against the same keys.
        this.levels.putAll(root.levels);
        this.name = name;
        this.level = levelFor(name);
    }

    @NotNull
    private LogLevel levelFor(@NotNull String loggerName) {
        // Tries the full name, then drops the last dotted segment each round, and finally tries
        // the root key. For "a.b.c" the order is level.a.b.c, level.a.b, level.a and then level.
        // The first value that parses wins, and INFO is the fallback.
        String key = loggerName;
        while (true) {
            final String value = levels.getProperty(key.isEmpty() ? "level" : "level." + key);
            if (value != null) {
                try {
                    // Trimming and uppercasing with Locale.ROOT lets " debug" match DEBUG whatever
                    // the default locale; a value that does not parse falls through to the next
                    // shorter prefix.
                    return LogLevel.valueOf(value.trim().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (key.isEmpty()) {
                return LogLevel.INFO;
            }
            final int dot = key.lastIndexOf('.');
            key = dot < 0 ? "" : key.substring(0, dot);
        }
    }

    private void log(@NotNull LogLevel recordLevel, @Nullable Object message, @Nullable Throwable t) {
        // Uses enum order from TRACE up to FATAL, so a logger at INFO drops DEBUG and TRACE
        // records.
        if (recordLevel.compareTo(level) < 0) {
            return;
        }
        // A LogTopic's message is built only after the level check has passed.
        final Object text = message instanceof LogTopic ? ((LogTopic) message).getMessage() : message;
        // Locks on the shared writer so lines from concurrent loggers do not interleave.
        synchronized (writer) {
            writer.println(LoggerFactory.getContext() + " " + recordLevel + " " + name + " - " + text);
            if (t != null) {
                t.printStackTrace(writer);
            }
            writer.flush();
        }
    }

    @Override
    public Logger getChild(String name) {
        // The root's name is empty, so its children get the bare name rather than a leading dot.
        return new LogConfig(this, this.name.isEmpty() ? name : this.name + "." + name);
    }

    @Override
    public boolean isTraceEnabled() {
        // TRACE is the lowest level, so equality is the same as "at or below TRACE".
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
