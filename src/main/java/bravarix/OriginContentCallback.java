/*
 * Receives loaded origin content for an OriginUpdater2 and puts it into the owner's view, together
 * with the revision and hunk captured when the load started. Disposal follows the owner's control.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class OriginContentCallback implements OriginContentListener {
    final LocationState revision;
    final BlameHunk ref;
    final OriginUpdater2 owner;

    OriginContentCallback(
            final OriginUpdater2 owner,
            final LocationState revision,
            final BlameHunk ref) {
        this.owner = owner;
        this.revision = revision;
        this.ref = ref;
    }

    @Override
    public boolean isDisposed() {
        return owner.control.isDisposed();
    }

    @Override
    public void onContentLoaded(final @NotNull @SuppressWarnings("NullableProblems") BlameData oldBlameData, final @NotNull @SuppressWarnings("NullableProblems") OriginData adaptedShownLine) {
        // Content that arrives after the owner became inactive is dropped.
        if (!owner.isActive()) {
            return;
        }

        final List parentLines = adaptedShownLine.getParentLines();
        // Parent lines are wrapped in a FileContentsHolder only when present; otherwise null is
        // passed.
        owner.view.setOriginSelection(
                revision,
                parentLines != null ? new FileContentsHolder(parentLines) : null,
                adaptedShownLine,
                oldBlameData,
                ref);
    }
}
