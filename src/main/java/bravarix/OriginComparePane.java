/*
 * Diff pane titled Origin Compare that shows the origin candidate chosen in the blame model.
 * refresh reads the origin commit key, the candidate file's current and before keys, and the start
 * line of the selected origin hunk from the model. It records the model as source and passes these
 * values to showDiff.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class OriginComparePane extends AbstractDiffPane {
    public OriginComparePane(
            @NotNull ViewStyle commitRef,
            @NotNull
            DiffOptions options,
            @NotNull GravatarImageCache cache,
            @NotNull Context ctx,
            @NotNull Preferences state,
            @NotNull PropertyValue hint,
            @NotNull LinkActionFactory linkFactory) {
        super("Origin Compare", commitRef, options, cache, ctx, state, hint, getDescription(), linkFactory);
    }

    private static String getDescription() {
        return "This view shows the diff for the selected origin candidate\\/file from the above *Origin Candidates*\\/*Files* view.";
    }

    @Override
    public void refresh(@NotNull
                        BlameModel2 model) {
        // Each value falls back to null when its source in the model is absent, so showDiff
        // receives nulls rather than the refresh failing.
        GitOid labeled;
        KeyedValue commit;
        KeyedValue previousCommit;
        BlameHunk selection;
        KeyedValue selected = model.getOriginCommit();
        if (selected != null) {
            labeled = selected.getKey();
        } else {
            labeled = null;
        }
        OriginCandidate originCandidate = model.getOriginCandidate();
        if (originCandidate != null) {
            commit = originCandidate.getFile().getKey();
        } else {
            commit = null;
        }
        if (originCandidate != null) {
            previousCommit = originCandidate.getFile().getBeforeKey();
        } else {
            previousCommit = null;
        }
        CommitView commitView = model.getOriginLinesView();
        if (commitView != null) {
            selection = commitView.getSelection();
        } else {
            selection = null;
        }
        setSource(model);
        showDiff(
                labeled,
                originCandidate,
                commit,
                previousCommit,
                selection != null ? Integer.valueOf(selection.getFromRange().getStart()) : null,
                model.getOriginCandidates() != null,
                true);
    }
}
