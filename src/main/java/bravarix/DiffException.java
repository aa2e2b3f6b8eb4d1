package bravarix;

/**
 * A diff that could not be computed within its {@link DiffLimits}.
 */
public class DiffException extends Exception {

    public DiffException(String message) {
        super(message);
    }
}
