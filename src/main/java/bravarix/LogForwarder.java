/*
 * Sends each logging call to two loggers in turn, the first and then the second. The level queries
 * report true if either side would log. getChild builds a new forwarder over both sides' children,
 * so named child loggers exist on both sides.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Hands every record to two loggers, e.g. the log file and the bug-file writer.
 */
public final class LogForwarder implements LogSink {
    private final Logger first;
    private final Logger second;

    public LogForwarder(@NotNull LogSink first, @NotNull LogSink second) {
        // A LogSink is a Logger, so the cast only selects the private constructor. That
        // constructor is also what getChild needs, because children are plain Loggers.
        this((Logger) first, (Logger) second);
    }

    private LogForwarder(@NotNull Logger first, @NotNull Logger second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Logger getChild(String name) {
        // Each side derives its own child, so each side keeps its own name and level rules.
        return new LogForwarder(first.getChild(name), second.getChild(name));
    }

    @Override
    public boolean isTraceEnabled() {
        // True if either side wants the record, so a caller may build a message that only one side
        // writes.
        return first.isTraceEnabled() || second.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return first.isDebugEnabled() || second.isDebugEnabled();
    }

    @Override
    public void trace(Object message) {
        // The second logger is called only after the first returns; if the first throws, the
        // second never sees the record.
        first.trace(message);
        second.trace(message);
    }

    @Override
    public void trace(Object message, Throwable t) {
        first.trace(message, t);
        second.trace(message, t);
    }

    @Override
    public void trace(LogTopic topic) {
        first.trace(topic);
        second.trace(topic);
    }

    @Override
    public void trace(LogTopic topic, Throwable t) {
        first.trace(topic, t);
        second.trace(topic, t);
    }

    @Override
    public void debug(Object message) {
        first.debug(message);
        second.debug(message);
    }

    @Override
    public void debug(Object message, Throwable t) {
        first.debug(message, t);
        second.debug(message, t);
    }

    @Override
    public void debug(LogTopic topic) {
        first.debug(topic);
        second.debug(topic);
    }

    @Override
    public void info(Object message) {
        first.info(message);
        second.info(message);
    }

    @Override
    public void info(Object message, Throwable t) {
        first.info(message, t);
        second.info(message, t);
    }

    @Override
    public void warn(Object message) {
        first.warn(message);
        second.warn(message);
    }

    @Override
    public void warn(Object message, Throwable t) {
        first.warn(message, t);
        second.warn(message, t);
    }

    @Override
    public void error(Object message) {
        first.error(message);
        second.error(message);
    }

    @Override
    public void error(Object message, Throwable t) {
        first.error(message, t);
        second.error(message, t);
    }

    @Override
    public void fatal(Object message) {
        first.fatal(message);
        second.fatal(message);
    }

    @Override
    public void fatal(Object message, Throwable t) {
        first.fatal(message, t);
        second.fatal(message, t);
    }
}
