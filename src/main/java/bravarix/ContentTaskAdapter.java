/*
 * Queue task that takes its name from a ModificationsPopulator, runs it, and then clears the
 * owner's pending location.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * {@link BackgroundTask} that runs the wrapped {@link ModificationsPopulator}
 * and afterwards clears the owner's pending location.
 */
class ContentTaskAdapter implements QueueTask {
    final ModificationsPopulator task;
    final OriginUpdater owner;

    ContentTaskAdapter(
            final OriginUpdater owner,
            final ModificationsPopulator task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public String getName() {
        return task.getName();
    }

    @Override
    public void run(final @NotNull @SuppressWarnings("NullableProblems") FlagState flags) throws AlreadyDoneException {
        try {
            task.run(flags);
        } finally {
            synchronized (owner) {
                owner.pendingLocation = null;
            }
        }
    }
}
