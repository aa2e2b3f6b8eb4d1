package bravarix;

import org.jetbrains.annotations.NotNull;

public class OriginComparePane extends AbstractDiffPane {
    public OriginComparePane(
            @NotNull CommitRef commitRef,
            @NotNull
            DiffOptions options,
            @NotNull GravatarImageCache cache,
            @NotNull Context ctx,
            @NotNull PaneState state,
            @NotNull InlineHint hint,
            @NotNull LinkActionFactory linkFactory) {
        super("Origin Compare", commitRef, options, cache, ctx, state, hint, getDescription(), linkFactory);
    }

    private static String getDescription() {
        return "This view shows the diff for the selected origin candidate\\/file from the above *Origin Candidates*\\/*Files* view.";
    }

    public void refresh(@NotNull
                        BlameModel2 model) {
        GitOid labeled;
        RevisionEntry commit;
        RevisionEntry previousCommit;
        LineSelection selection;
        KeyedValue selected = model.getSelectedKeyed();
        if (selected != null) {
            labeled = selected.getKey();
        } else {
            labeled = null;
        }
        OriginCandidate originCandidate = model.getSelectedBlame();
        if (originCandidate != null) {
            commit = originCandidate.getCommit();
        } else {
            commit = null;
        }
        if (originCandidate != null) {
            previousCommit = originCandidate.getPreviousCommit();
        } else {
            previousCommit = null;
        }
        CommitView commitView = model.getOriginLinesView();
        if (commitView != null) {
            selection = commitView.getSelection();
        } else {
            selection = null;
        }
        showDiff(
                labeled,
                originCandidate,
                commit,
                previousCommit,
                selection != null ? Integer.valueOf(selection.getRange().getLine()) : null,
                model.isLoaded(),
                true);
    }
}
