package bravarix;

/**
 * Supplies a message lazily; LogConfig calls getMessage only for records it keeps.
 */
@FunctionalInterface
public interface LogTopic {
    Object getMessage();
}
