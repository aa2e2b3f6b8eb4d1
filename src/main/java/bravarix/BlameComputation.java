/*
 * Builds the header of a blame detail panel: a heading, the file info of the blamed commit, and
 * the author, title and link result passed back to the base panel. buildContent reads the current
 * location and blame result from the view and skips the rebuild unless forced, the effective
 * selection changed, or the in-progress flag changed. setInProgress changes that flag and realigns
 * the panels so the heading can be refreshed.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class BlameComputation extends DetailPanel
{
    private final BlameModel2 view;
    @NotNull
    private final LinkActionFactory linkActionFactory;
    /**
     * Holds the location only when blame lines were found for it, otherwise null; together with
     * lastInProgress it decides whether a rebuild can be skipped.
     */
    private LocationState lastSelection;
    private boolean lastInProgress;
    private boolean inProgress;

    public BlameComputation(@NotNull BlameModel2 view, @NotNull GravatarImageCache avatarCache, @NotNull Context dateFormat, @NotNull PanelAligner hashPanelAlignment, @NotNull LinkActionFactory linkActionFactory)
    {
        super(avatarCache, dateFormat, hashPanelAlignment, "no file selected");
        this.view = view;
        this.linkActionFactory = linkActionFactory;
    }

    @Override
    protected ContentResult buildContent(NoticeBuilder notice, boolean forceUpdate)
    {
        LocationState loc = view.getBlameLocation();

        BlameResult blameIndex = view.getBlameResult();
        KeyedValue current = loc.getCommitId();
        BlameLines computation = current != null && blameIndex != null ? blameIndex.getLines(current) : null;

        // Locations without blame lines all collapse to null, so moving between two of them
        // compares equal and causes no rebuild.
        LocationState filteredLoc = computation != null ? loc : null;

        LinkAction linkAction = linkActionFactory.createAction(loc.getFilePath());

        // Nothing has changed, so this returns null and appends nothing to the notice.
        if (!forceUpdate && Objects.equals(filteredLoc, lastSelection) && inProgress == lastInProgress)
        {
            return null;
        }

        // The cache is updated before building, so the heading below uses the flag value captured
        // here.
        lastSelection = filteredLoc;
        lastInProgress = inProgress;

        notice.appendBoldText("Blame " + (lastInProgress ? "(" + UrlCodec.encode("in progress") + ")" : "for"));
        notice.appendNewlines(1);

        String authorName;
        String authorEmail;
        String title;
        if (computation == null)
        {
            // With no blame lines, file info is appended with all nulls, and author, email and
            // title stay null in the result.
            appendFileInfo(null, null, null, null, notice);
            authorName = null;
            authorEmail = null;
            title = null;
        }
        else
        {

            BlameCommit version = computation.getBaseCommit();
            CommitInfo commit = version.getCommitInfo();
            // current cannot be null here, because computation is non-null only when current was
            // non-null.
            appendFileInfo(current.getTarget(), commit.getId(), commit.getAuthorIdent(), view.getRefSource().getOnRefs(current), notice);
            authorName = commit.getAuthorName();
            authorEmail = commit.getAuthorEmail();
            title = CommitMessages.shortenMedium(commit.getMessage());
        }

        return new ContentResult(authorName, authorEmail, title, linkAction);
    }

    public void setInProgress(boolean inProgress)
    {
        this.inProgress = inProgress;
        layout.alignPanels();
    }
}
