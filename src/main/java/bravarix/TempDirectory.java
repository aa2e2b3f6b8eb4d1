/*
 * Creates one process-wide temporary directory with a lock file inside it, and registers a
 * shutdown hook that removes both. initialize must run once before getTempDir, because tempDir
 * stays null until then.
 */
package bravarix;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class TempDirectory {
    /**
     * Package-private and static, so TempDirCleanup can delete the same directory.
     */
    static Path tempDir;

    @NotNull
    public static Path getTempDir() {
        return tempDir;
    }

    public static void initialize(Logger log) {
        // A second call fails this assertion, because tempDir is already set.
        Assertions.assertTrue(tempDir == null);

        OutputStream lockStream;

        try {
            tempDir = Files.createTempDirectory("bravarix");
            log.info("created temp directory " + tempDir);

            lockStream = Files.newOutputStream(Files.createTempFile(tempDir, "bravarix", "lock"));
        } catch (IOException e) {
            log.fatal("Could not create temp directory");
            System.exit(-1);
            // Never reached after exit. The throw ends the catch block, so under Java's
            // definite-assignment rule lockStream counts as assigned below.
            throw new RuntimeException();
        }

        ShutdownHooks.add(new TempDirCleanup("Temp dir " + tempDir, lockStream));
    }
}
