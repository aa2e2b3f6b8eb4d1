/*
 * Keeps one named logger per name, each of which forwards to whichever sink was registered most
 * recently. A logger binds to a child of the current sink the first time it is used after that
 * sink changes. Before any sink is registered, trace, debug and info records are dropped, while
 * warn, error and fatal go to System.err.
 */
package bravarix;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands out named loggers. Until a sink is registered, warnings and errors go to the console;
 * afterwards every record of every named logger goes to the registered sink.
 */
public final class LoggerFactory {
    /**
     * A concurrent map, so threads asking for the same name get the same instance.
     */
    private static final Map<String, Logger> loggers = new ConcurrentHashMap<>();
    @Nullable
    private static volatile LogSink sink;

    private LoggerFactory() {
    }

    @NotNull
    public static Logger getLogger(@NotNull String name) {
        // Creates the logger on first request; later requests for the same name return that same
        // logger.
        return loggers.computeIfAbsent(name, NamedLogger::new);
    }

    @Nullable
    public static LogSink getSink() {
        return sink;
    }

    /**
     * May be called again to replace the sink; every named logger rebinds on its next call.
     */
    public static void register(@NotNull LogSink sink) {
        LoggerFactory.sink = sink;
    }

    /**
     * Milliseconds since the start of the virtual machine, which prefix each log line.
     */
    public static long getContext() {
        // Uptime in milliseconds as reported by the runtime MXBean.
        return ManagementFactory.getRuntimeMXBean().getUptime();
    }

    private static final class NamedLogger implements Logger {
        private final String name;
        @Nullable
        private LogSink boundSink;
        @Nullable
        private Logger target;

        NamedLogger(@NotNull String name) {
            this.name = name;
        }

        @Nullable
        private synchronized Logger target() {
            final LogSink current = sink;
            if (current != boundSink) {
                boundSink = current;
                target = current != null ? current.getChild(name) : null;
            }
            return target;
        }

        private void toConsole(String level, Object message, @Nullable Throwable t) {
            // Console lines have no uptime prefix; the stack trace goes to System.err through
            // printStackTrace.
            System.err.println(level + " " + name + " - " + message);
            if (t != null) {
                t.printStackTrace();
            }
        }

        @Override
        public Logger getChild(String childName) {
            // Goes through getLogger, so the child is cached and shared with anyone who asks for
            // the dotted name directly.
            return getLogger(name + "." + childName);
        }

        @Override
        public boolean isTraceEnabled() {
            final Logger t = target();
            // With no sink this reports false, letting callers skip building trace output.
            return t != null && t.isTraceEnabled();
        }

        @Override
        public boolean isDebugEnabled() {
            final Logger t = target();
            return t != null && t.isDebugEnabled();
        }

        @Override
        public void trace(Object message) {
            final Logger t = target();
            // With no sink, trace, debug and info records are discarded.
            if (t != null) t.trace(message);
        }

        @Override
        public void trace(Object message, Throwable throwable) {
            final Logger t = target();
            if (t != null) t.trace(message, throwable);
        }

        @Override
        public void trace(LogTopic topic) {
            final Logger t = target();
            if (t != null) t.trace(topic);
        }

        @Override
        public void trace(LogTopic topic, Throwable throwable) {
            final Logger t = target();
            if (t != null) t.trace(topic, throwable);
        }

        @Override
        public void debug(Object message) {
            final Logger t = target();
            if (t != null) t.debug(message);
        }

        @Override
        public void debug(Object message, Throwable throwable) {
            final Logger t = target();
            if (t != null) t.debug(message, throwable);
        }

        @Override
        public void debug(LogTopic topic) {
            final Logger t = target();
            if (t != null) t.debug(topic);
        }

        @Override
        public void info(Object message) {
            final Logger t = target();
            if (t != null) t.info(message);
        }

        @Override
        public void info(Object message, Throwable throwable) {
            final Logger t = target();
            if (t != null) t.info(message, throwable);
        }

        @Override
        public void warn(Object message) {
            final Logger t = target();
            // Warnings and above fall back to the console when no sink is bound.
            if (t != null) t.warn(message); else toConsole("WARN", message, null);
        }

        @Override
        public void warn(Object message, Throwable throwable) {
            final Logger t = target();
            if (t != null) t.warn(message, throwable); else toConsole("WARN", message, throwable);
        }

        @Override
        public void error(Object message) {
            final Logger t = target();
            if (t != null) t.error(message); else toConsole("ERROR", message, null);
        }

        @Override
        public void error(Object message, Throwable throwable) {
            final Logger t = target();
            if (t != null) t.error(message, throwable); else toConsole("ERROR", message, throwable);
        }

        @Override
        public void fatal(Object message) {
            final Logger t = target();
            if (t != null) t.fatal(message); else toConsole("FATAL", message, null);
        }

        @Override
        public void fatal(Object message, Throwable throwable) {
            final Logger t = target();
            if (t != null) t.fatal(message, throwable); else toConsole("FATAL", message, throwable);
        }
    }
}
