/*
 * Wraps any throwable as an IOException, keeping it as the cause.
 */
package bravarix;

import java.io.IOException;

public class BravaRixIOException extends IOException {
    public BravaRixIOException(Throwable cause) {
        super(cause);
    }
}
