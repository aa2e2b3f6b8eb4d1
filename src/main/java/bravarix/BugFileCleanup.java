/*
 * Shutdown hook that closes the owning BugFileWriter's log writer and then deletes its temporary
 * log file, swallowing any failure.
 */
package bravarix;

import java.nio.file.Path;

import com.miratra.io.PathUtils;

class BugFileCleanup extends ShutdownHook
{
    final Path file;
    final BugFileWriter owner;

    BugFileCleanup(BugFileWriter owner, String s, Path file)
    {
        super(s);
        this.owner = owner;
        this.file = file;
    }

    @Override
    protected void onShutdown()
    {
        try
        {
            // The writer is closed before the delete so the file is no longer held open when it is
            // removed.
            owner.writer.close();
            PathUtils.deleteQuietly(file);
        }
        catch (Exception ignored)
        {
        }
    }
}
