/*
 * Feeds a report's fields to the email launcher: the owner's subject field becomes the recipient
 * address, and the report file becomes the attachment.
 */
package bravarix;

import java.nio.file.Path;

class BugFileSource extends EmailClientLauncher
{
    final BugReport owner;

    BugFileSource(BugReport owner, ProcessRunner cu)
    {
        super(cu);
        this.owner = owner;
    }

    @Override
    protected String getAddress()
    {
        return owner.subject;
    }

    @Override
    protected String getSubject()
    {
        // For example, title "Bug" and version "1.2" give "Bug for ", the user's email, then "
        // 1.2".
        return owner.title + " for " + UserIdentity.getEmail() + " " + owner.version;
    }

    @Override
    protected Path getAttachment()
    {
        return owner.reportFile;
    }
}
