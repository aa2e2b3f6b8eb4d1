/*
 * Ties repository use to one thread and one lifetime. The handle records the path and the thread
 * that created it. checkUsable is called before each use, for example by CommitLoader and
 * TreeEntryFinder, and asserts the handle is not disposed.
 */
package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class RepositoryHandle2 {

    private final boolean valid;
    @NotNull private final Path path;
    @NotNull private final Thread creatingThread;
    private boolean disposed;

    RepositoryHandle2(@NotNull Path path, @NotNull Thread thread) {
        this.valid = true;
        this.path = path;
        this.creatingThread = thread;
    }

    /**
     * Disposal is one-way, since no method clears the flag.
     */
    void dispose() {
        this.disposed = true;
    }

    public final void checkUsable() {
        if (!valid) {
            return;
        }
        Assertions.assertTrue(!disposed);
        checkThread();
    }

    private void checkThread() {
        final Thread t = Thread.currentThread();
        if (creatingThread != t) {
            // The message names the path and both threads, which helps find a call that crossed
            // threads.
            throw new ActionException("CgJRepository " + path + " was created in thread '" + creatingThread + "' but is now accessed in thread '" + t + "'");
        }
    }

}
