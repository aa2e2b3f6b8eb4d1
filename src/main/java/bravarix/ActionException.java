package bravarix;

/**
 * A state that the program does not expect.
 */
public class ActionException extends RuntimeException {
    public ActionException() {
    }

    public ActionException(String message) {
        super(message);
    }

    public ActionException(Throwable cause) {
        super(cause);
    }

    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
