/*
 * Consumes an input stream into a result and signals failure with CommandException.
 */
package bravarix;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface StreamConsumer {
    Object consume(@NotNull InputStream stream) throws CommandException;
}
