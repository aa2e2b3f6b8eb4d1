package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link Notifier} that delegates all calls to another one.
 */
public abstract class ForwardingEventSink implements Notifier {
    private final Notifier delegate;

    protected ForwardingEventSink(@NotNull Notifier delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    @Override
    public boolean isAllowed(@NotNull String component, @NotNull Date currentDate) {
        return this.delegate.isAllowed(component, currentDate);
    }

    @Override
    public void recordCounter(@NotNull String component, int count) {
        this.delegate.recordCounter(component, count);
    }

    @Override
    public void recordTiming(@NotNull String component, int duration, int interval) {
        this.delegate.recordTiming(component, duration, interval);
    }

    @Override
    public void recordSetting(@NotNull String component, @NotNull String id, int index, boolean count) {
        this.delegate.recordSetting(component, id, index, count);
    }

    @Override
    public void recordException(@NotNull ExceptionEvent event, @NotNull String component, @NotNull String message) {
        this.delegate.recordException(event, component, message);
    }


    @Override
    public void notifyVersionUpgradeRequired(@NotNull String component, @NotNull String oldVersion, int newVersion) {
        this.delegate.notifyVersionUpgradeRequired(component, oldVersion, newVersion);
    }
}
