/*
 * Exercises logging end to end: once a LogConfig is registered, loggers from LoggerFactory write
 * to the log file it names, filtered by the level in its properties file. The second test runs
 * ThreadDumper and polls the same file for its output, because the dump can reach the file after
 * run returns.
 */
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
        // The logger is obtained before register is called, so the test shows that an existing
        // logger picks up the sink registered later.
        final Logger log = LoggerFactory.getLogger("bravarix.test");
        final Path config = configDir.resolve("logger.properties");
        // Level INFO lets info and error through and drops debug, as the assertions below check.
        Files.writeString(config, "level=INFO\n");
        final Path logFile = configDir.resolve("log.txt");
        LoggerFactory.register(new LogConfig(config, logFile));

        log.info("repository opened");
        log.debug("details left out");
        // A child logger named walk logs under the dotted name bravarix.test.walk, and the
        // exception's message is written along with the entry.
        log.getChild("walk").error("walk failed", new IllegalStateException("broken pack"));

        final String text = Files.readString(logFile);
        assertTrue(text.contains("INFO bravarix.test - repository opened"), text);
        assertFalse(text.contains("details left out"), text);
        assertTrue(text.contains("ERROR bravarix.test.walk - walk failed"), text);
        assertTrue(text.contains("broken pack"), text);
    }

    @Test
    void createThreadDumpsWritesTheStacksOfAllThreadsToTheLogFolder() throws Exception {
        final Path config = configDir.resolve("logger.properties");
        Files.writeString(config, "level=INFO\n");
        // The log file sits in a logs subfolder, created before registering, which is where the
        // test expects the dumps.
        final Path logFile = Files.createDirectories(configDir.resolve("logs")).resolve("log.txt");
        LoggerFactory.register(new LogConfig(config, logFile));
        UserIdentity.initialize("BravaRix", "BravaRix", "bravarix@vendor.example", "sales@vendor.example", "vendor", "vendor");
        UiThread.getInstance().getDisplay();

        new ThreadDumper(BuildInfo.getInstance()).run();

        // Polls every 50 ms for up to 10 000 ms until the file exists and holds the tab-and-@@
        // text that thread lines carry; on timeout the assertions below fail and print the file's
        // text.
        final long end = System.currentTimeMillis() + 10_000;
        while (!(Files.exists(logFile) && Files.readString(logFile).contains("\t@@")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        final String text = Files.readString(logFile);
        // A header line names the program and the build number, and each thread, main among them,
        // is written under the sc.threaddumps logger.
        assertTrue(text.contains("INFO sc.threaddumps - Thread dump: bravarix," + BuildInfo.getInstance().getBuildNumber()), text);
        assertTrue(text.contains("sc.threaddumps - main\t@@"), text);
    }
}
