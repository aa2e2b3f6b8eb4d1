/*
 * Latches a change and forwards it once to a downstream listener; takeChanged returns and clears
 * the latch so the next change forwards again. Without a listener nothing is recorded.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ChangeFlag implements ChangeListener {
	private boolean changed;
	private ChangeListener listener;

	public ChangeFlag() {
	}

	// forwards only the first change until the flag is taken
	@Override
	public void setChanged() {
		if (listener != null)
			if (!changed) {
				changed = true;
				listener.setChanged();
			}
	}

	public boolean takeChanged() {
		if (changed) {
			changed = false;
			return true;
		}
		return false;
	}

    public void setListener(@NotNull ChangeListener listener) {
		this.listener = listener;
	}
}
