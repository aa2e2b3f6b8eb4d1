/*
 * Base for panels that show the header of one revision picked from a diff pane. buildContent asks
 * the subclass's findTarget for an entry and writes file info to the renderer. It returns the
 * author, email, shortened message and the pane's link action.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractRevisionPane extends DetailPanel {
    /**
     * Set as the renderer title whenever the pane has an oid; the local title2 in buildContent is
     * a separate variable that holds the shortened message.
     */
    private final String title2;
    private final AbstractDiffPane context2;

    protected AbstractRevisionPane(
            @NotNull String title,
            @NotNull
            AbstractDiffPane context,
            @NotNull GravatarImageCache cache,
            @NotNull Context ctx,
            @NotNull PanelAligner aligner,
            @NotNull String text) {
        super(cache, ctx, aligner, text);
        title2 = title;
        this.context2 = context;
    }

    @Nullable
    protected abstract RevisionEntry findTarget(@NotNull AbstractDiffPane context);

    @Override
    protected HeaderInfo buildContent(CellRenderer2 renderer, boolean flag) {
        String author2;
        String authorEmail2;
        String title2;
        GitOid labeled = this.context2.getOid();
        RevisionEntry commit = findTarget(this.context2);
        // With no oid, no title or indent is set. With an oid but no entry, the title shows over
        // empty file info. Both cases leave author, email and message null in the HeaderInfo.
        if (labeled == null) {
            appendFileInfo(null, null, null, null, renderer);
            author2 = null;
            authorEmail2 = null;
            title2 = null;
        } else if (commit == null) {
            renderer.setTitle(this.title2);
            renderer.setIndent(1);
            appendFileInfo(null, null, null, null, renderer);
            author2 = null;
            authorEmail2 = null;
            title2 = null;
        } else {
            renderer.setTitle(this.title2);
            renderer.setIndent(1);
            CommitInfo commitInfo = commit.getCommitInfo();
            appendFileInfo(commit.getPath().toDisplayString(), commitInfo.getId(), commitInfo.getDate(), null, renderer);
            author2 = commitInfo.getAuthorName();
            authorEmail2 = commitInfo.getAuthorEmail();
            title2 = CommitMessages.shortenMedium(commitInfo.getMessage());
        }
        LinkAction linkAction = this.context2.getLinkAction();
        return new HeaderInfo(author2, authorEmail2, title2, linkAction);
    }
}
