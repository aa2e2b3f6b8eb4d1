/*
 * Base for notifiers that change only some calls. Each method passes its arguments unchanged to
 * the delegate given at construction and returns the delegate's result, so a subclass overrides
 * selected methods and the rest keep forwarding.
 */
package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link Notifier} that delegates all calls to another one.
 */
public abstract class ForwardingEventSink implements Notifier {
    /**
     * Set once in the constructor and never replaced.
     */
    private final Notifier delegate;

    protected ForwardingEventSink(@NotNull Notifier delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    @Override
    public boolean isCheckDue(@NotNull String component, @NotNull Date currentDate) {
        return this.delegate.isCheckDue(component, currentDate);
    }

    @Override
    public void startDownload(@NotNull String component, int count) {
        this.delegate.startDownload(component, count);
    }

    @Override
    public void onDownloadProgress(@NotNull String component, int duration, int interval) {
        this.delegate.onDownloadProgress(component, duration, interval);
    }

    @Override
    public void downloadUpdate(@NotNull String component, @NotNull String id, int index, boolean count) {
        this.delegate.downloadUpdate(component, id, index, count);
    }

    @Override
    public void onFetchProblem(@NotNull FetchProblem event, @NotNull String component, @NotNull String message) {
        this.delegate.onFetchProblem(event, component, message);
    }


    @Override
    public void notifyVersionUpgradeRequired(@NotNull String component, @NotNull String oldVersion, int newVersion) {
        this.delegate.notifyVersionUpgradeRequired(component, oldVersion, newVersion);
    }
}
