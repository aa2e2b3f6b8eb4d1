package bravarix;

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
        if (!owner.isActive()) {
            return;
        }

        final GitOid newBaseOid = oldBlameData.getCommitId();
        owner.view.showOrigin(
                revision,
                newBaseOid,
                adaptedShownLine,
                oldBlameData,
                ref);
    }
}
