/*
 * Installs the bug file writer on a temporary config folder and logs one error with an exception.
 * It then checks that the bug file sits in that folder and holds the message and the exception
 * line, and that the ordinary log file also got the message.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BugFileWriterTest {
    @TempDir
    Path configDir;

    @Test
    void errorLoggedAfterInstallIsWrittenToTheBugFile() throws IOException {
        final Path logFile = configDir.resolve("log.txt");
        BugFileWriter.install(configDir, new LogConfig(configDir.resolve("logger.properties"), logFile),
                ErrorDetailExtractor.DEFAULT, AdditionalFieldsProvider.EMPTY);

        LoggerFactory.getLogger("bravarix.test").error("blame failed", new IllegalStateException("broken pack"));

        // The file is read right after the error call, so the test relies on the bug file being
        // written before that call returns.
        final Path bugFile = BugFileWriter.getInstance().getFile();
        assertEquals(configDir, bugFile.getParent());
        final String text = Files.readString(bugFile);
        assertTrue(text.contains("blame failed"), text);
        assertTrue(text.contains("java.lang.IllegalStateException: broken pack"), text);
        assertTrue(Files.readString(logFile).contains("blame failed"));
    }
}
