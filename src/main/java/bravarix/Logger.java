/*
 * Logging interface with named children, enabled checks for trace and debug, and one method per
 * level, each optionally taking a Throwable. Only trace and debug also accept a LogTopic.
 */
package bravarix;

public interface Logger {

    Logger getChild(String name);

    boolean isTraceEnabled();

    boolean isDebugEnabled();

    void trace(Object message);

    void trace(Object message, Throwable t);

    void trace(LogTopic topic);

    void trace(LogTopic topic, Throwable t);

    void debug(Object message);

    void debug(Object message, Throwable t);

    void debug(LogTopic topic);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);

    void fatal(Object message);

    void fatal(Object message, Throwable t);
}
