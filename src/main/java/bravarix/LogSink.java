package bravarix;

/**
 * A logger that receives the records of all named loggers once it is registered with LoggerFactory.
 */
public interface LogSink extends Logger {
}
