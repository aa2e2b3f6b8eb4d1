/*
 * Root section whose listener is a ChangeFlag, so callers can poll and clear the changed state
 * with consumeChanged and chain a downstream listener with setListener.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class TrackedConfig extends ConfigSection {
	public TrackedConfig() {
		super(new Transaction(), new ChangeFlag());
	}

	public boolean consumeChanged() {
		lock.beginRead();
		try {
			return ((ChangeFlag) listener).takeChanged();
		} finally {
			lock.endRead();
		}
	}

	public void setListener(@NotNull ChangeListener listener) {
		((ChangeFlag) this.listener).setListener(listener);
	}
}
