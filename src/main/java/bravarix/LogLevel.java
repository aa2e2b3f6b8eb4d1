package bravarix;

/**
 * Listed in ascending severity; LogConfig's level comparisons depend on this order.
 */
public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR, FATAL
}
