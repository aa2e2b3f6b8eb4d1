package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class BlameComputation extends DetailPanel
{
    private final BlameModel2 view;
    @NotNull
    private final LinkActionFactory linkActionFactory;
    private LocationState lastSelection;
    private boolean lastInProgress;
    private boolean inProgress;

    public BlameComputation(@NotNull BlameModel2 view, @NotNull GravatarImageCache avatarCache, @NotNull DateFormatter dateFormat, @NotNull PanelAligner hashPanelAlignment, @NotNull LinkActionFactory linkActionFactory)
    {
        super(avatarCache, dateFormat, hashPanelAlignment, "no file selected");
        this.view = view;
        this.linkActionFactory = linkActionFactory;
    }

    @Override
    protected BlameContent buildContent(NoticeBuilder notice, boolean forceUpdate)
    {
        LocationState loc = view.getLocation();

        BlameIndex blameIndex = view.getBlameIndex();
        KeyedValue current = loc.getCommitId();
        BlameResult computation = current != null && blameIndex != null ? blameIndex.lookup(current) : null;

        LocationState filteredLoc = computation != null ? loc : null;

        LinkAction linkAction = linkActionFactory.createAction(loc.getFilePath());

        if (!forceUpdate && Objects.equals(filteredLoc, lastSelection) && inProgress == lastInProgress)
        {
            return null;
        }

        lastSelection = filteredLoc;
        lastInProgress = inProgress;

        notice.title("Blame " + (lastInProgress ? "(" + UrlCodec.encode("in progress") + ")" : "for"));
        notice.setIndent(1);

        String authorName;
        String authorEmail;
        String title;
        if (computation == null)
        {
            addCommitHeader(null, null, null, null, notice);
            authorName = null;
            authorEmail = null;
            title = null;
        }
        else
        {

            AbstractVersion version = computation.getVersion();
            CommitInfo commit = version.getCommit();
            addCommitHeader(current.getTarget(), commit.getId(), commit.getAuthorIdent(), view.getRefSource().getOnRefs(current), notice);
            authorName = commit.getAuthorName();
            authorEmail = commit.getAuthorEmail();
            title = CommitMessages.shortenMedium(commit.getMessage());
        }

        return new BlameContent(authorName, authorEmail, title, linkAction);
    }

    public void setInProgress(boolean inProgress)
    {
        this.inProgress = inProgress;
        refresh();
    }
}
