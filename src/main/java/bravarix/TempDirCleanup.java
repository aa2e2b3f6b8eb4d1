/*
 * Shutdown hook that closes the lock file stream and then deletes the whole temp directory.
 */
package bravarix;

import java.io.OutputStream;

import com.miratra.io.FileUtil;

class TempDirCleanup extends ShutdownHook {
    final OutputStream lockStream;

    TempDirCleanup(String name, OutputStream lockStream) {
        super(name);
        this.lockStream = lockStream;
    }

    @Override
    protected void onShutdown() {
        // Closed first, so the lock file is no longer held open while the directory is deleted.
        FileUtil.closeQuietly(lockStream);
        FileUtil.deleteDirectory(TempDirectory.tempDir);
    }
}
