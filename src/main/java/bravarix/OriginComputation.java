/*
 * Builds the detail text for the origin candidate that the view currently selects. buildContent
 * skips the work while the candidate's file is unchanged. Otherwise it writes either an empty file
 * block or an Origin heading with the path, commit id and author. It returns the author, the
 * shortened message and a link action for the origin location.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The header of the Origin view: the file and commit of the selected origin candidate.
 */
class OriginComputation extends DetailPanel
{
    private final BlameModel2 view;
    @NotNull
    private final LinkActionFactory linkActionFactory;
    /**
     * The file shown last, compared with equals to skip rebuilds; null when no candidate or file
     * was shown.
     */
    private BlameData lastOrigin;

    public OriginComputation(@NotNull BlameModel2 view, @NotNull GravatarImageCache avatarCache, @NotNull Context settings, @NotNull PanelAligner hashPanelAlignment, @NotNull LinkActionFactory linkActionFactory)
    {
        super(avatarCache, settings, hashPanelAlignment, "no origin selected");
        this.view = view;
        this.linkActionFactory = linkActionFactory;
    }

    @Override
    protected ContentResult buildContent(NoticeBuilder notice, boolean forceUpdate)
    {
        OriginCandidate candidate = view.getOriginCandidate();
        BlameData origin = candidate != null ? candidate.getFile() : null;
        if (!forceUpdate && Objects.equals(origin, lastOrigin))
        {
            // Null tells the caller that nothing changed; forceUpdate asks for a rebuild anyway.
            return null;
        }
        lastOrigin = origin;

        // Built even when there is no commit, so the link for the location's path stays available.
        LinkAction linkAction = linkActionFactory.createAction(view.getOriginLocation().getFilePath());
        BlameCommit commit = origin != null ? origin.getCommit() : null;
        if (commit == null)
        {
            // With no commit, the file block is written with every field null, and the result
            // carries only the link.
            appendFileInfo(null, null, null, null, notice);
            return new ContentResult(null, null, null, linkAction);
        }
        notice.appendBoldText("Origin");
        notice.appendNewlines(1);
        CommitInfo info = commit.getCommitInfo();
        appendFileInfo(origin.getPath(), info.getId(), info.getAuthorIdent(), null, notice);
        return new ContentResult(info.getAuthorName(), info.getAuthorEmail(), CommitMessages.shortenMedium(info.getMessage()), linkAction);
    }
}
