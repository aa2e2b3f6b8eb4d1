/*
 * Functional interface for reading an output stream. Its helpers turn an IOException, whether from
 * reading all bytes or from an InputStreamConsumer, into a CommandException.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;

import com.miratra.io.FileUtil;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface StreamReader {
    Object read(InputStream input) throws CommandException;

    static byte[] readFully(InputStream input) throws CommandException {
        try {
            return FileUtil.readAllBytes(input);
        } catch (IOException e) {
            throw new CommandException(e);
        }
    }

    /**
     * The lambda adapts the consumer to StreamConsumer, whose method can declare only
     * CommandException.
     */
    @NotNull
    static StreamConsumer adapt(@NotNull com.miratra.io.StreamConsumer consumer) {
        return (stream) -> {
            try {
                return consumer.consume(stream);
            } catch (IOException e) {
                throw new CommandException(e);
            }
        };
    }
}
