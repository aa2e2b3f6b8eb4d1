package bravarix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingTest {
    @TempDir
    Path configDir;

    @Test
    void loggerMadeBeforeTheSinkIsRegisteredWritesToTheLogFile() throws IOException {
        final Logger log = LoggerFactory.getLogger("bravarix.test");
        final Path config = configDir.resolve("logger.properties");
        Files.writeString(config, "level=INFO\n");
        final Path logFile = configDir.resolve("log.txt");
        LoggerFactory.register(new LogConfig(config, logFile));

        log.info("repository opened");
        log.debug("details left out");
        log.getChild("walk").error("walk failed", new IllegalStateException("broken pack"));

        final String text = Files.readString(logFile);
        assertTrue(text.contains("INFO bravarix.test - repository opened"), text);
        assertFalse(text.contains("details left out"), text);
        assertTrue(text.contains("ERROR bravarix.test.walk - walk failed"), text);
        assertTrue(text.contains("broken pack"), text);
    }
}
