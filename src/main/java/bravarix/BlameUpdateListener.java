/*
 * Relays the progress and the line lists of a population run to the owner's view, so the view's
 * origin progress and origin matches follow the background work. The progress and result callbacks
 * call BlameModel2.checkThread before touching the view; onStart does not.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards the progress and the results of a population
 * to the view of the {@link OriginUpdater} {@link #owner}.
 */
class BlameUpdateListener implements PopulationListener {
    final ExtraChangesCalculator source;
    final LocationState revision;
    final KeyedValue path;
    final OriginUpdater owner;

    BlameUpdateListener(
            final OriginUpdater owner,
            final ExtraChangesCalculator source,
            final LocationState revision,
            final KeyedValue path) {
        this.owner = owner;
        this.source = source;
        this.revision = revision;
        this.path = path;
    }

    @Override
    public void onStart() {
        owner.view.setOriginProgress(0);
    }

    @Override
    public void onProgress(final int percent) {
        BlameModel2.checkThread();

        owner.view.setOriginProgress(percent);
    }

    @Override
    public void onResult(final @NotNull @SuppressWarnings("NullableProblems") List beforeLine, final @NotNull @SuppressWarnings("NullableProblems") List afterLines) {
        BlameModel2.checkThread();

        // Only a RangeMatchingCalculator source has a range matcher; any other source passes null
        // to the view.
        final RangeMatcher rangeMatcher = source instanceof RangeMatchingCalculator
                ? ((RangeMatchingCalculator)source).getRangeMatcher()
                : null;
        // Note the argument order: the after lines are passed before the before lines in this
        // call.
        owner.view.setOriginMatches(
                revision,
                path,
                afterLines,
                beforeLine,
                rangeMatcher);
    }
}
