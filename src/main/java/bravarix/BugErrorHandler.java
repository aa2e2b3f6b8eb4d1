/*
 * Handles I/O failures raised while revealing a file by logging the exception to the logger shared
 * with BugReport; the path is ignored.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Path;

import com.miratra.io.FileRevealer;

class BugErrorHandler extends FileRevealer
{
    final BugReport owner;

    BugErrorHandler(BugReport owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    protected void onError(IOException e, Path path)
    {
        BugReport.log.error(e);
    }
}
